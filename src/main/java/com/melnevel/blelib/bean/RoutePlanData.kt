/*
 * Holds one route file to be written to the device, with equals and hashCode kept consistent so
 * that two copies carrying the same bytes act as one key in hash sets and maps.
 */
package com.melnevel.blelib.bean

//写入设备的路线数据
data class RoutePlanData(
    val id: Long,
    val fileType: String,
    val fileName: String? = null,
    val fileDistance: Int? = null,
    val fileData: ByteArray? = null
    ) {

    //只比较 id、fileType 和 fileData，字节数组按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RoutePlanData

        if (id != other.id) return false
        if (fileType != other.fileType) return false
        // Two null arrays count as equal, but a null and a non-null array do not.
        if (fileData != null) {
            if (other.fileData == null) return false
            if (!fileData.contentEquals(other.fileData)) return false
        } else if (other.fileData != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fileType.hashCode()
        // A null array hashes as 0, matching equals treating two nulls as equal.
        result = 31 * result + (fileData?.contentHashCode() ?: 0)
        return result
    }
}
