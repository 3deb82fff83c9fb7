package com.melnevel.blelib

/**
 * 设备中心进度
 */
interface IGPDeviceProgressListener {

    /**
     * @param currentCommand 正在进行的分包指令
     * @param leftCommandList 所有分包指令集
     */
    fun onProgressChange(
        currentCommand: WriteCommand?,
        leftCommandList: List<WriteCommand>
    );

    /**
     * 所有进度完成
     */
    fun onProgressClear()

    /**
     * The error counterpart of onProgressClear; it passes no command details.
     */
    fun onProgressError()
}
