/*
 * Holds optional firmware versions, size, url and progress, all null by default.
 */
package com.melnevel.blelib.bean

data class FirmwareData(
    val mcuVersion: Int? = null,
    val bleVersion: Int? = null,
    val firmwareSize: Int? = null,
    val url: String? = null,
    val progress: Int? = null
)
