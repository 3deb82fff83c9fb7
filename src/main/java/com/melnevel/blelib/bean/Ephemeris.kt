/*
 * Carries an ephemeris file's name and raw bytes, plus its GPS and AGPS types, which both default
 * to their invalid values. Equality and hashing are overridden so that the byte array is compared
 * by its content, not by its identity.
 */
package com.melnevel.blelib.bean

/**
 * @Description:     星历数据类
 */

data class Ephemeris(
    val fileName: String,//星历文件名
    val contents: ByteArray,//星历内容
    val gpsType: Back.GPS_TYPE = Back.GPS_TYPE.enum_GPS_TYPE_INVALID,//星历类型 ，见GPS_TYPE
    val agpsType: Back.AGPS_TYPE = Back.AGPS_TYPE.enum_AGPS_FILE_TYPE_INVALID
) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Ephemeris

        // Equality ignores gpsType and agpsType, so only the name and bytes must match; hashCode
        // uses the same two fields.
        if (fileName != other.fileName) return false
        if (!contents.contentEquals(other.contents)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fileName.hashCode()
        result = 31 * result + contents.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "Ephemeris(fileName=$fileName, contents=${contents.contentToString()}, gpsType=$gpsType, agpsType=$agpsType)"
    }


}
