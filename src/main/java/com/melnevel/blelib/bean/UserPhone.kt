package com.melnevel.blelib.bean

//解析通讯录
data class UserPhone(
    val telNumber: String?= "",
    val name: String? = "",
    val content: String? = "",
    val time: String? = "",
    val uuid: Int? =0,
    val operationType: Ins.INS_OPERATE_TYPE = Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_NONE,
    val index: Int? = 0
    )
