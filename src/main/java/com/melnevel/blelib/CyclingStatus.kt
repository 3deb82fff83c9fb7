package com.melnevel.blelib

/**
 * Cycling state the device reports at byte 7 of a device-initiated control frame.
 */
enum class CyclingStatus {
    IDLE,
    Pause,
    Started,
    Unknown
}
