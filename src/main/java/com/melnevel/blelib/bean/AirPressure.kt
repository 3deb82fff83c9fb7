/*
 * Wraps a single integer air pressure reading as a value object.
 */
package com.melnevel.blelib.bean

data class AirPressure(val airPressure: Int)
