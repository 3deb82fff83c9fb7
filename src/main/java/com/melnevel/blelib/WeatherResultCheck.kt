package com.melnevel.blelib

// The reply carries its result code at byte 10; 0 means success.
val WeatherResultCheck: (ByteArray) -> Boolean =
    {
        it[10] == 0.toByte()
    }
