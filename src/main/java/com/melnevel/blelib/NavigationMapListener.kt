package com.melnevel.blelib

import com.melnevel.blelib.bean.MapData

/**
 * Callbacks for offline-map commands. Lists arrive as MapData, and download, update and delete
 * results arrive as raw error-code bytes. Map rotation is reduced to a success flag.
 */
interface NavigationMapListener {

    /**
     * 超时
     */
    fun onTimeOut();

    /**
     * 离线地图列表
     * @param mapList 离线地图列表
     */
    fun onMapListReceived(mapList: List<MapData>);

    /**
     * 下载进度
     * @param mapList 下载完成的离线
     */
    fun onMapProgressReceived(mapList: List<MapData>);

    /**
     * 开始下载离线地图信息
     * @param downloadingMapInfoList  需要下载的离线地图列表
     */
    fun onMapDownloadReceived(downloadingMapInfoList:List<MapData>);

    /**
     * 离线地图下载
     * @param errorCode 错误码
     */
    fun onMapDownloadStatus(errorCode: Byte);

    /**
     * 离线地图更新
     * @param errorCode 错误码
     */
    fun onMapUpdateStatus(errorCode: Byte);

    /**
     * 离线地图删除
     * @param errorCode 地图删除状态
     */
    fun onMapDeleteReceived(errorCode: Byte);

    /**
     * 删除指定岛屿下的所有离线地图
     * @param errorCode 地图删除状态
     */
    fun onAllMapInSpecifiedIslandDeleteReceived(errorCode: Byte);

    /**
     * 配置地图旋转状态
     * @param isSuccess 是否成功
     */
    fun onConfigMapRotation(isSuccess:Boolean);
}
