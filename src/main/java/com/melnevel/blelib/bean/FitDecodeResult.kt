package com.melnevel.blelib.bean

//解码后的活动 FIT 文件：文件长度（文件头 + 数据 + 2 字节 CRC）
class FitDecodeResult(val fileLength: Long)
