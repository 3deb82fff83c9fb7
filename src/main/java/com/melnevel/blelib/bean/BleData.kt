/*
 * Holds an optional status code and member ID, both null by default.
 */
package com.melnevel.blelib.bean

data class BleData(
    val status: Int? = null,
    val memberID: String? = null
)
