package com.melnevel.blelib.bean

//写入设备的课表数据
data class WorkoutFileData(
    val id: Long,
    val name: String,
    val fileType: Training.TRAINING_FILE_TYPE,
    val fileData: ByteArray? = null,
    val period: Int? = null,
    val training_object_message: Training.training_object_msg? = null,
    val type: Training.TRAINING_TYPE? = null,
    val time: Int? = null
)
