package com.melnevel.blelib.bean;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class DeviceInformation {

  /**
   * This is a holder for the message, enum and interface types below and is never instantiated.
   */
  private DeviceInformation() {}
  /**
   * No extensions are declared in this file, so there is nothing to register.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf enum {@code info.FunctionType}
   */
  public enum FunctionType
      implements Internal.EnumLite {
    /**
     * <pre>
     * 数据管理
     * </pre>
     *
     * <code>DATA_MANAGEMENT_MODULE = 0;</code>
     */
    DATA_MANAGEMENT_MODULE(0),
    /**
     * <pre>
     * 数据管理/活动记录
     * </pre>
     *
     * <code>DATA_MANAGEMENT_ACTIVITIES_FUNCTION = 1;</code>
     */
    DATA_MANAGEMENT_ACTIVITIES_FUNCTION(1),
    /**
     * <pre>
     * 数据管理/活动列表信息
     * </pre>
     *
     * <code>DATA_MANAGEMENT_ACTIVITIES_LIST_INFORMATION_FUNCTION = 2;</code>
     */
    DATA_MANAGEMENT_ACTIVITIES_LIST_INFORMATION_FUNCTION(2),
    /**
     * <pre>
     * 数据管理/路线
     * </pre>
     *
     * <code>DATA_MANAGEMENT_ROUTES_FUNCTION = 3;</code>
     */
    DATA_MANAGEMENT_ROUTES_FUNCTION(3),
    /**
     * <pre>
     * 数据管理/课程
     * </pre>
     *
     * <code>DATA_MANAGEMENT_WORKOUTS_FUNCTION = 4;</code>
     */
    DATA_MANAGEMENT_WORKOUTS_FUNCTION(4),
    /**
     * <pre>
     * 数据管理/同步设置
     * </pre>
     *
     * <code>DATA_MANAGEMENT_SYNC_SETTING_FUNCTION = 5;</code>
     */
    DATA_MANAGEMENT_SYNC_SETTING_FUNCTION(5),
    /**
     * <pre>
     * 设备设置
     * </pre>
     *
     * <code>DEVICE_SETTINGS_MODULE = 6;</code>
     */
    DEVICE_SETTINGS_MODULE(6),
    /**
     * <pre>
     * 消息推送
     * </pre>
     *
     * <code>NOTIFICATION_MODULE = 31;</code>
     */
    NOTIFICATION_MODULE(31),
    /**
     * <pre>
     * 来电提醒
     * </pre>
     *
     * <code>NOTIFICATION_INCOMING_CALL_FUNCTION = 32;</code>
     */
    NOTIFICATION_INCOMING_CALL_FUNCTION(32),
    /**
     * <pre>
     * 来信提醒
     * </pre>
     *
     * <code>NOTIFICATION_INCOMING_MESSAGE_FUNCTION = 33;</code>
     */
    NOTIFICATION_INCOMING_MESSAGE_FUNCTION(33),
    /**
     * <pre>
     * 应用相关
     * </pre>
     *
     * <code>NOTIFICATION_APP_FUNCTION = 34;</code>
     */
    NOTIFICATION_APP_FUNCTION(34),
    /**
     * <pre>
     * 导航地图
     * </pre>
     *
     * <code>NAVIGATION_MAP_MODULE = 51;</code>
     */
    NAVIGATION_MAP_MODULE(51),
    /**
     * <pre>
     * 单位
     * </pre>
     *
     * <code>UNIT_MODULE = 71;</code>
     */
    UNIT_MODULE(71),
    /**
     * <pre>
     * 公制
     * </pre>
     *
     * <code>UNIT_METRIC_FUNCTION = 72;</code>
     */
    UNIT_METRIC_FUNCTION(72),
    /**
     * <pre>
     * 英制
     * </pre>
     *
     * <code>UNIT_IMPERIAL_FUNCTION = 73;</code>
     */
    UNIT_IMPERIAL_FUNCTION(73),
    /**
     * <pre>
     * 自定义的
     * </pre>
     *
     * <code>UNIT_CUSTOMIZE_FUNCTION = 74;</code>
     */
    UNIT_CUSTOMIZE_FUNCTION(74),
    /**
     * <pre>
     * 自行车电脑配置
     * </pre>
     *
     * <code>CYCLING_COMPUTER_CONFIG_MODULE = 91;</code>
     */
    CYCLING_COMPUTER_CONFIG_MODULE(91),
    /**
     * <pre>
     * 按键功能设置子模块
     * </pre>
     *
     * <code>KEY_FUNCTION_SET_SUB_MODULE = 92;</code>
     */
    KEY_FUNCTION_SET_SUB_MODULE(92),
    /**
     * <pre>
     * 自动功能设置子模块
     * </pre>
     *
     * <code>AUTO_FUNCTION_SET_SUB_MODULE = 93;</code>
     */
    AUTO_FUNCTION_SET_SUB_MODULE(93),
    /**
     * <pre>
     * 自动暂停
     * </pre>
     *
     * <code>AUTO_PAUSE_FUNCTION = 94;</code>
     */
    AUTO_PAUSE_FUNCTION(94),
    /**
     * <pre>
     * 开始记录时自动启动计时
     * </pre>
     *
     * <code>AUTO_RECORD_START_FUNCTION = 95;</code>
     */
    AUTO_RECORD_START_FUNCTION(95),
    /**
     * <pre>
     * 自动关机
     * </pre>
     *
     * <code>AUTO_POWER_OFF_FUNCTION = 96;</code>
     */
    AUTO_POWER_OFF_FUNCTION(96),
    /**
     * <pre>
     * 自动休眠
     * </pre>
     *
     * <code>AUTO_SLEEP_FUNCTION = 97;</code>
     */
    AUTO_SLEEP_FUNCTION(97),
    /**
     * <pre>
     * 开始记录后自动返回主页面
     * </pre>
     *
     * <code>AUTO_HOME_PAGE_BACK_FUNCTION = 98;</code>
     */
    AUTO_HOME_PAGE_BACK_FUNCTION(98),
    /**
     * <pre>
     * 智能保存行程
     * </pre>
     *
     * <code>SMART_SAVE_FUNCTION = 99;</code>
     */
    SMART_SAVE_FUNCTION(99),
    /**
     * <pre>
     * 闹钟设置子模块
     * </pre>
     *
     * <code>ALARM_SET_SUB_MODULE = 100;</code>
     */
    ALARM_SET_SUB_MODULE(100),
    /**
     * <pre>
     * 骑行时长提醒
     * </pre>
     *
     * <code>ALARM_RIDE_TIME_FUNCTION = 101;</code>
     */
    ALARM_RIDE_TIME_FUNCTION(101),
    /**
     * <pre>
     * 骑行距离提醒
     * </pre>
     *
     * <code>ALARM_RIDE_DISTANCE_FUNCTION = 102;</code>
     */
    ALARM_RIDE_DISTANCE_FUNCTION(102),
    /**
     * <pre>
     * 心率提醒
     * </pre>
     *
     * <code>ALARM_HRM_FUNCTION = 103;</code>
     */
    ALARM_HRM_FUNCTION(103),
    /**
     * <pre>
     * 踏频提醒
     * </pre>
     *
     * <code>ALARM_CAD_FUNCTION = 104;</code>
     */
    ALARM_CAD_FUNCTION(104),
    /**
     * <pre>
     * 功率提醒
     * </pre>
     *
     * <code>ALARM_PWR_FUNCTION = 105;</code>
     */
    ALARM_PWR_FUNCTION(105),
    /**
     * <pre>
     * 消耗热量提醒
     * </pre>
     *
     * <code>ALARM_CALORIE_FUNCTION = 106;</code>
     */
    ALARM_CALORIE_FUNCTION(106),
    /**
     * <pre>
     * 圈设置子模块
     * </pre>
     *
     * <code>LAP_SET_SUB_MODULE = 107;</code>
     */
    LAP_SET_SUB_MODULE(107),
    /**
     * <pre>
     * 音量模块
     * </pre>
     *
     * <code>SOUND_MODULE = 108;</code>
     */
    SOUND_MODULE(108),
    /**
     * <pre>
     * 按键音
     * </pre>
     *
     * <code>SOUND_KEY_FUNCTION = 109;</code>
     */
    SOUND_KEY_FUNCTION(109),
    /**
     * <pre>
     * 提示音
     * </pre>
     *
     * <code>SOUND_BEEP_FUNCTION = 110;</code>
     */
    SOUND_BEEP_FUNCTION(110),
    /**
     * <pre>
     * 上传日志
     * </pre>
     *
     * <code>UPLOAD_LOG_MODULE = 111;</code>
     */
    UPLOAD_LOG_MODULE(111),
    /**
     * <pre>
     * 天气测试
     * </pre>
     *
     * <code>WEATHER_TEST_MODULE = 141;</code>
     */
    WEATHER_TEST_MODULE(141),
    /**
     * <pre>
     * 路线算法
     * </pre>
     *
     * <code>ROUTES_MODULE = 161;</code>
     */
    ROUTES_MODULE(161),
    /**
     * <pre>
     * 支持差值算法
     * </pre>
     *
     * <code>ROUTE_SUPPORT_DIFFERENCE_ALGORITHM = 162;</code>
     */
    ROUTE_SUPPORT_DIFFERENCE_ALGORITHM(162),
    /**
     * <pre>
     * 广播
     * </pre>
     *
     * <code>BROADCAST_MODULE = 181;</code>
     */
    BROADCAST_MODULE(181),
    /**
     * <pre>
     * 传感器
     * </pre>
     *
     * <code>SENSORS_MODULE = 201;</code>
     */
    SENSORS_MODULE(201),
    /**
     * <pre>
     * 曲柄长度+
     * </pre>
     *
     * <code>CRANK_LENGTH_PLUS = 202;</code>
     */
    CRANK_LENGTH_PLUS(202),
    /**
     * <pre>
     * 固件检测
     * </pre>
     *
     * <code>FIRMWARE_DETECTION_MODULE = 221;</code>
     */
    FIRMWARE_DETECTION_MODULE(221),
    /**
     * <pre>
     * Wi-Fi
     * </pre>
     *
     * <code>WIFI_MODULE = 251;</code>
     */
    WIFI_MODULE(251),
    /**
     * <pre>
     * 页面设置
     * </pre>
     *
     * <code>PAGE_SETTING_MODULE = 281;</code>
     */
    PAGE_SETTING_MODULE(281),
    /**
     * <pre>
     * 页面设置名称映射ID需要使用这个
     * </pre>
     *
     * <code>PAGE_SETTING_NAME_MAPPING = 282;</code>
     */
    PAGE_SETTING_NAME_MAPPING(282),
    /**
     * <pre>
     * 训练模块
     * </pre>
     *
     * <code>TRAINING_MODULE = 311;</code>
     */
    TRAINING_MODULE(311),
    /**
     * <pre>
     * 自行车设置
     * </pre>
     *
     * <code>BIKE_SETTING_MODULE = 341;</code>
     */
    BIKE_SETTING_MODULE(341),
    /**
     * <pre>
     * 个人设置
     * </pre>
     *
     * <code>PERSONAL_SETTINGS_MODULE = 371;</code>
     */
    PERSONAL_SETTINGS_MODULE(371),
    /**
     * <pre>
     * 字库下载
     * </pre>
     *
     * <code>FONT_DOWNLOAD_MODULE = 401;</code>
     */
    FONT_DOWNLOAD_MODULE(401),
    /**
     * <pre>
     * 防盗报警
     * </pre>
     *
     * <code>ANTI_THEFT_ALARM_MODULE = 421;</code>
     */
    ANTI_THEFT_ALARM_MODULE(421),
    /**
     * <pre>
     * --------APP相关---------
     * </pre>
     *
     * <code>SEND_WEATHER_INFORMATION_MODULE = 451;</code>
     */
    SEND_WEATHER_INFORMATION_MODULE(451),
    /**
     * <pre>
     * 发送AGPS
     * </pre>
     *
     * <code>SEND_AGPS_MODULE = 452;</code>
     */
    SEND_AGPS_MODULE(452),
    /**
     * <pre>
     * 发送用户信息
     * </pre>
     *
     * <code>SEND_USER_INFORMATION_MODULE = 453;</code>
     */
    SEND_USER_INFORMATION_MODULE(453),
    /**
     * <pre>
     * ---------设备相关--------
     * </pre>
     *
     * <code>REMOVE_DEVICE_MODULE = 501;</code>
     */
    REMOVE_DEVICE_MODULE(501),
    /**
     * This stands for any number with no constant in this enum. forNumber never returns it; only
     * the getters return it, in place of null. Its number here is -1.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 数据管理
     * </pre>
     *
     * <code>DATA_MANAGEMENT_MODULE = 0;</code>
     */
    public static final int DATA_MANAGEMENT_MODULE_VALUE = 0;
    /**
     * <pre>
     * 数据管理/活动记录
     * </pre>
     *
     * <code>DATA_MANAGEMENT_ACTIVITIES_FUNCTION = 1;</code>
     */
    public static final int DATA_MANAGEMENT_ACTIVITIES_FUNCTION_VALUE = 1;
    /**
     * <pre>
     * 数据管理/活动列表信息
     * </pre>
     *
     * <code>DATA_MANAGEMENT_ACTIVITIES_LIST_INFORMATION_FUNCTION = 2;</code>
     */
    public static final int DATA_MANAGEMENT_ACTIVITIES_LIST_INFORMATION_FUNCTION_VALUE = 2;
    /**
     * <pre>
     * 数据管理/路线
     * </pre>
     *
     * <code>DATA_MANAGEMENT_ROUTES_FUNCTION = 3;</code>
     */
    public static final int DATA_MANAGEMENT_ROUTES_FUNCTION_VALUE = 3;
    /**
     * <pre>
     * 数据管理/课程
     * </pre>
     *
     * <code>DATA_MANAGEMENT_WORKOUTS_FUNCTION = 4;</code>
     */
    public static final int DATA_MANAGEMENT_WORKOUTS_FUNCTION_VALUE = 4;
    /**
     * <pre>
     * 数据管理/同步设置
     * </pre>
     *
     * <code>DATA_MANAGEMENT_SYNC_SETTING_FUNCTION = 5;</code>
     */
    public static final int DATA_MANAGEMENT_SYNC_SETTING_FUNCTION_VALUE = 5;
    /**
     * <pre>
     * 设备设置
     * </pre>
     *
     * <code>DEVICE_SETTINGS_MODULE = 6;</code>
     */
    public static final int DEVICE_SETTINGS_MODULE_VALUE = 6;
    /**
     * <pre>
     * 消息推送
     * </pre>
     *
     * <code>NOTIFICATION_MODULE = 31;</code>
     */
    public static final int NOTIFICATION_MODULE_VALUE = 31;
    /**
     * <pre>
     * 来电提醒
     * </pre>
     *
     * <code>NOTIFICATION_INCOMING_CALL_FUNCTION = 32;</code>
     */
    public static final int NOTIFICATION_INCOMING_CALL_FUNCTION_VALUE = 32;
    /**
     * <pre>
     * 来信提醒
     * </pre>
     *
     * <code>NOTIFICATION_INCOMING_MESSAGE_FUNCTION = 33;</code>
     */
    public static final int NOTIFICATION_INCOMING_MESSAGE_FUNCTION_VALUE = 33;
    /**
     * <pre>
     * 应用相关
     * </pre>
     *
     * <code>NOTIFICATION_APP_FUNCTION = 34;</code>
     */
    public static final int NOTIFICATION_APP_FUNCTION_VALUE = 34;
    /**
     * <pre>
     * 导航地图
     * </pre>
     *
     * <code>NAVIGATION_MAP_MODULE = 51;</code>
     */
    public static final int NAVIGATION_MAP_MODULE_VALUE = 51;
    /**
     * <pre>
     * 单位
     * </pre>
     *
     * <code>UNIT_MODULE = 71;</code>
     */
    public static final int UNIT_MODULE_VALUE = 71;
    /**
     * <pre>
     * 公制
     * </pre>
     *
     * <code>UNIT_METRIC_FUNCTION = 72;</code>
     */
    public static final int UNIT_METRIC_FUNCTION_VALUE = 72;
    /**
     * <pre>
     * 英制
     * </pre>
     *
     * <code>UNIT_IMPERIAL_FUNCTION = 73;</code>
     */
    public static final int UNIT_IMPERIAL_FUNCTION_VALUE = 73;
    /**
     * <pre>
     * 自定义的
     * </pre>
     *
     * <code>UNIT_CUSTOMIZE_FUNCTION = 74;</code>
     */
    public static final int UNIT_CUSTOMIZE_FUNCTION_VALUE = 74;
    /**
     * <pre>
     * 自行车电脑配置
     * </pre>
     *
     * <code>CYCLING_COMPUTER_CONFIG_MODULE = 91;</code>
     */
    public static final int CYCLING_COMPUTER_CONFIG_MODULE_VALUE = 91;
    /**
     * <pre>
     * 按键功能设置子模块
     * </pre>
     *
     * <code>KEY_FUNCTION_SET_SUB_MODULE = 92;</code>
     */
    public static final int KEY_FUNCTION_SET_SUB_MODULE_VALUE = 92;
    /**
     * <pre>
     * 自动功能设置子模块
     * </pre>
     *
     * <code>AUTO_FUNCTION_SET_SUB_MODULE = 93;</code>
     */
    public static final int AUTO_FUNCTION_SET_SUB_MODULE_VALUE = 93;
    /**
     * <pre>
     * 自动暂停
     * </pre>
     *
     * <code>AUTO_PAUSE_FUNCTION = 94;</code>
     */
    public static final int AUTO_PAUSE_FUNCTION_VALUE = 94;
    /**
     * <pre>
     * 开始记录时自动启动计时
     * </pre>
     *
     * <code>AUTO_RECORD_START_FUNCTION = 95;</code>
     */
    public static final int AUTO_RECORD_START_FUNCTION_VALUE = 95;
    /**
     * <pre>
     * 自动关机
     * </pre>
     *
     * <code>AUTO_POWER_OFF_FUNCTION = 96;</code>
     */
    public static final int AUTO_POWER_OFF_FUNCTION_VALUE = 96;
    /**
     * <pre>
     * 自动休眠
     * </pre>
     *
     * <code>AUTO_SLEEP_FUNCTION = 97;</code>
     */
    public static final int AUTO_SLEEP_FUNCTION_VALUE = 97;
    /**
     * <pre>
     * 开始记录后自动返回主页面
     * </pre>
     *
     * <code>AUTO_HOME_PAGE_BACK_FUNCTION = 98;</code>
     */
    public static final int AUTO_HOME_PAGE_BACK_FUNCTION_VALUE = 98;
    /**
     * <pre>
     * 智能保存行程
     * </pre>
     *
     * <code>SMART_SAVE_FUNCTION = 99;</code>
     */
    public static final int SMART_SAVE_FUNCTION_VALUE = 99;
    /**
     * <pre>
     * 闹钟设置子模块
     * </pre>
     *
     * <code>ALARM_SET_SUB_MODULE = 100;</code>
     */
    public static final int ALARM_SET_SUB_MODULE_VALUE = 100;
    /**
     * <pre>
     * 骑行时长提醒
     * </pre>
     *
     * <code>ALARM_RIDE_TIME_FUNCTION = 101;</code>
     */
    public static final int ALARM_RIDE_TIME_FUNCTION_VALUE = 101;
    /**
     * <pre>
     * 骑行距离提醒
     * </pre>
     *
     * <code>ALARM_RIDE_DISTANCE_FUNCTION = 102;</code>
     */
    public static final int ALARM_RIDE_DISTANCE_FUNCTION_VALUE = 102;
    /**
     * <pre>
     * 心率提醒
     * </pre>
     *
     * <code>ALARM_HRM_FUNCTION = 103;</code>
     */
    public static final int ALARM_HRM_FUNCTION_VALUE = 103;
    /**
     * <pre>
     * 踏频提醒
     * </pre>
     *
     * <code>ALARM_CAD_FUNCTION = 104;</code>
     */
    public static final int ALARM_CAD_FUNCTION_VALUE = 104;
    /**
     * <pre>
     * 功率提醒
     * </pre>
     *
     * <code>ALARM_PWR_FUNCTION = 105;</code>
     */
    public static final int ALARM_PWR_FUNCTION_VALUE = 105;
    /**
     * <pre>
     * 消耗热量提醒
     * </pre>
     *
     * <code>ALARM_CALORIE_FUNCTION = 106;</code>
     */
    public static final int ALARM_CALORIE_FUNCTION_VALUE = 106;
    /**
     * <pre>
     * 圈设置子模块
     * </pre>
     *
     * <code>LAP_SET_SUB_MODULE = 107;</code>
     */
    public static final int LAP_SET_SUB_MODULE_VALUE = 107;
    /**
     * <pre>
     * 音量模块
     * </pre>
     *
     * <code>SOUND_MODULE = 108;</code>
     */
    public static final int SOUND_MODULE_VALUE = 108;
    /**
     * <pre>
     * 按键音
     * </pre>
     *
     * <code>SOUND_KEY_FUNCTION = 109;</code>
     */
    public static final int SOUND_KEY_FUNCTION_VALUE = 109;
    /**
     * <pre>
     * 提示音
     * </pre>
     *
     * <code>SOUND_BEEP_FUNCTION = 110;</code>
     */
    public static final int SOUND_BEEP_FUNCTION_VALUE = 110;
    /**
     * <pre>
     * 上传日志
     * </pre>
     *
     * <code>UPLOAD_LOG_MODULE = 111;</code>
     */
    public static final int UPLOAD_LOG_MODULE_VALUE = 111;
    /**
     * <pre>
     * 天气测试
     * </pre>
     *
     * <code>WEATHER_TEST_MODULE = 141;</code>
     */
    public static final int WEATHER_TEST_MODULE_VALUE = 141;
    /**
     * <pre>
     * 路线算法
     * </pre>
     *
     * <code>ROUTES_MODULE = 161;</code>
     */
    public static final int ROUTES_MODULE_VALUE = 161;
    /**
     * <pre>
     * 支持差值算法
     * </pre>
     *
     * <code>ROUTE_SUPPORT_DIFFERENCE_ALGORITHM = 162;</code>
     */
    public static final int ROUTE_SUPPORT_DIFFERENCE_ALGORITHM_VALUE = 162;
    /**
     * <pre>
     * 广播
     * </pre>
     *
     * <code>BROADCAST_MODULE = 181;</code>
     */
    public static final int BROADCAST_MODULE_VALUE = 181;
    /**
     * <pre>
     * 传感器
     * </pre>
     *
     * <code>SENSORS_MODULE = 201;</code>
     */
    public static final int SENSORS_MODULE_VALUE = 201;
    /**
     * <pre>
     * 曲柄长度+
     * </pre>
     *
     * <code>CRANK_LENGTH_PLUS = 202;</code>
     */
    public static final int CRANK_LENGTH_PLUS_VALUE = 202;
    /**
     * <pre>
     * 固件检测
     * </pre>
     *
     * <code>FIRMWARE_DETECTION_MODULE = 221;</code>
     */
    public static final int FIRMWARE_DETECTION_MODULE_VALUE = 221;
    /**
     * <pre>
     * Wi-Fi
     * </pre>
     *
     * <code>WIFI_MODULE = 251;</code>
     */
    public static final int WIFI_MODULE_VALUE = 251;
    /**
     * <pre>
     * 页面设置
     * </pre>
     *
     * <code>PAGE_SETTING_MODULE = 281;</code>
     */
    public static final int PAGE_SETTING_MODULE_VALUE = 281;
    /**
     * <pre>
     * 页面设置名称映射ID需要使用这个
     * </pre>
     *
     * <code>PAGE_SETTING_NAME_MAPPING = 282;</code>
     */
    public static final int PAGE_SETTING_NAME_MAPPING_VALUE = 282;
    /**
     * <pre>
     * 训练模块
     * </pre>
     *
     * <code>TRAINING_MODULE = 311;</code>
     */
    public static final int TRAINING_MODULE_VALUE = 311;
    /**
     * <pre>
     * 自行车设置
     * </pre>
     *
     * <code>BIKE_SETTING_MODULE = 341;</code>
     */
    public static final int BIKE_SETTING_MODULE_VALUE = 341;
    /**
     * <pre>
     * 个人设置
     * </pre>
     *
     * <code>PERSONAL_SETTINGS_MODULE = 371;</code>
     */
    public static final int PERSONAL_SETTINGS_MODULE_VALUE = 371;
    /**
     * <pre>
     * 字库下载
     * </pre>
     *
     * <code>FONT_DOWNLOAD_MODULE = 401;</code>
     */
    public static final int FONT_DOWNLOAD_MODULE_VALUE = 401;
    /**
     * <pre>
     * 防盗报警
     * </pre>
     *
     * <code>ANTI_THEFT_ALARM_MODULE = 421;</code>
     */
    public static final int ANTI_THEFT_ALARM_MODULE_VALUE = 421;
    /**
     * <pre>
     * --------APP相关---------
     * </pre>
     *
     * <code>SEND_WEATHER_INFORMATION_MODULE = 451;</code>
     */
    public static final int SEND_WEATHER_INFORMATION_MODULE_VALUE = 451;
    /**
     * <pre>
     * 发送AGPS
     * </pre>
     *
     * <code>SEND_AGPS_MODULE = 452;</code>
     */
    public static final int SEND_AGPS_MODULE_VALUE = 452;
    /**
     * <pre>
     * 发送用户信息
     * </pre>
     *
     * <code>SEND_USER_INFORMATION_MODULE = 453;</code>
     */
    public static final int SEND_USER_INFORMATION_MODULE_VALUE = 453;
    /**
     * <pre>
     * ---------设备相关--------
     * </pre>
     *
     * <code>REMOVE_DEVICE_MODULE = 501;</code>
     */
    public static final int REMOVE_DEVICE_MODULE_VALUE = 501;


    @Override
    public final int getNumber() {
      // UNRECOGNIZED also reports its value here, -1. forNumber(-1) returns null, so that number
      // does not round-trip to a constant.
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static FunctionType valueOf(int value) {
      // This looks up by wire number, unlike the enum's built-in valueOf(String), which looks up
      // by constant name.
      return forNumber(value);
    }

    /**
     * The numbers are grouped in separate blocks, such as 0 to 6, 31 to 34 and 71 to 74. Any
     * number in a gap, for example 7 or 50, returns null rather than throwing.
     */
    public static FunctionType forNumber(int value) {
      switch (value) {
        case 0: return DATA_MANAGEMENT_MODULE;
        case 1: return DATA_MANAGEMENT_ACTIVITIES_FUNCTION;
        case 2: return DATA_MANAGEMENT_ACTIVITIES_LIST_INFORMATION_FUNCTION;
        case 3: return DATA_MANAGEMENT_ROUTES_FUNCTION;
        case 4: return DATA_MANAGEMENT_WORKOUTS_FUNCTION;
        case 5: return DATA_MANAGEMENT_SYNC_SETTING_FUNCTION;
        case 6: return DEVICE_SETTINGS_MODULE;
        case 31: return NOTIFICATION_MODULE;
        case 32: return NOTIFICATION_INCOMING_CALL_FUNCTION;
        case 33: return NOTIFICATION_INCOMING_MESSAGE_FUNCTION;
        case 34: return NOTIFICATION_APP_FUNCTION;
        case 51: return NAVIGATION_MAP_MODULE;
        case 71: return UNIT_MODULE;
        case 72: return UNIT_METRIC_FUNCTION;
        case 73: return UNIT_IMPERIAL_FUNCTION;
        case 74: return UNIT_CUSTOMIZE_FUNCTION;
        case 91: return CYCLING_COMPUTER_CONFIG_MODULE;
        case 92: return KEY_FUNCTION_SET_SUB_MODULE;
        case 93: return AUTO_FUNCTION_SET_SUB_MODULE;
        case 94: return AUTO_PAUSE_FUNCTION;
        case 95: return AUTO_RECORD_START_FUNCTION;
        case 96: return AUTO_POWER_OFF_FUNCTION;
        case 97: return AUTO_SLEEP_FUNCTION;
        case 98: return AUTO_HOME_PAGE_BACK_FUNCTION;
        case 99: return SMART_SAVE_FUNCTION;
        case 100: return ALARM_SET_SUB_MODULE;
        case 101: return ALARM_RIDE_TIME_FUNCTION;
        case 102: return ALARM_RIDE_DISTANCE_FUNCTION;
        case 103: return ALARM_HRM_FUNCTION;
        case 104: return ALARM_CAD_FUNCTION;
        case 105: return ALARM_PWR_FUNCTION;
        case 106: return ALARM_CALORIE_FUNCTION;
        case 107: return LAP_SET_SUB_MODULE;
        case 108: return SOUND_MODULE;
        case 109: return SOUND_KEY_FUNCTION;
        case 110: return SOUND_BEEP_FUNCTION;
        case 111: return UPLOAD_LOG_MODULE;
        case 141: return WEATHER_TEST_MODULE;
        case 161: return ROUTES_MODULE;
        case 162: return ROUTE_SUPPORT_DIFFERENCE_ALGORITHM;
        case 181: return BROADCAST_MODULE;
        case 201: return SENSORS_MODULE;
        case 202: return CRANK_LENGTH_PLUS;
        case 221: return FIRMWARE_DETECTION_MODULE;
        case 251: return WIFI_MODULE;
        case 281: return PAGE_SETTING_MODULE;
        case 282: return PAGE_SETTING_NAME_MAPPING;
        case 311: return TRAINING_MODULE;
        case 341: return BIKE_SETTING_MODULE;
        case 371: return PERSONAL_SETTINGS_MODULE;
        case 401: return FONT_DOWNLOAD_MODULE;
        case 421: return ANTI_THEFT_ALARM_MODULE;
        case 451: return SEND_WEATHER_INFORMATION_MODULE;
        case 452: return SEND_AGPS_MODULE;
        case 453: return SEND_USER_INFORMATION_MODULE;
        case 501: return REMOVE_DEVICE_MODULE;
        default: return null;
      }
    }

    /**
     * The runtime uses this map to turn wire numbers into constants. Numbers with no constant give
     * null.
     */
    public static Internal.EnumLiteMap<FunctionType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        FunctionType> internalValueMap =
          new Internal.EnumLiteMap<FunctionType>() {
            // This delegates to forNumber, so the map and forNumber always agree.
            @Override
            public FunctionType findValueByNumber(int number) {
              return FunctionType.forNumber(number);
            }
          };


    private final int value;

    private FunctionType(int value) {
      this.value = value;
    }

  }





  /**
   * <pre>
   * 绑定设备
   * </pre>
   *
   * Protobuf type {@code info.DeviceInfo}
   */
  public  static final class DeviceInfo extends
      GeneratedMessageLite<
          DeviceInfo, DeviceInfo.Builder> implements
      DeviceInfoOrBuilder {
    /**
     * Strings start as empty strings and repeated fields start as shared empty lists, so no getter
     * ever returns null.
     */
    private DeviceInfo() {
      deviceImage_ = emptyProtobufList();
      devName_ = "";
      devCustomName_ = "";
      functionTypeList_ = emptyIntList();
      manufacturerSpecificData_ = "";
      mapManual_ = emptyProtobufList();
      pagingInformation_ = emptyProtobufList();
    }
    private int bitField0_;
    public static final int DEVICEIMAGE_FIELD_NUMBER = 1;
    private Internal.ProtobufList<DeviceImage> deviceImage_;
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    public java.util.List<DeviceImage> getDeviceImageList() {
      return deviceImage_;
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    public java.util.List<? extends DeviceImageOrBuilder>
        getDeviceImageOrBuilderList() {
      return deviceImage_;
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    public int getDeviceImageCount() {
      return deviceImage_.size();
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    public DeviceImage getDeviceImage(int index) {
      // An index outside 0 to getDeviceImageCount() - 1 throws IndexOutOfBoundsException.
      return deviceImage_.get(index);
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    public DeviceImageOrBuilder getDeviceImageOrBuilder(
        int index) {
      return deviceImage_.get(index);
    }
    /**
     * Lists begin as shared immutable empties and are frozen when a message is built. This copies
     * the list before the first write so that the shared or frozen list is never touched.
     */
    private void ensureDeviceImageIsMutable() {
      if (!deviceImage_.isModifiable()) {
        deviceImage_ =
            GeneratedMessageLite.mutableCopy(deviceImage_);
       }
    }

    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void setDeviceImage(
        int index, DeviceImage value) {
      // Null elements are rejected before the list is copied, so a failed call leaves the field
      // unchanged.
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDeviceImageIsMutable();
      deviceImage_.set(index, value);
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void setDeviceImage(
        int index, DeviceImage.Builder builderForValue) {
      ensureDeviceImageIsMutable();
      // build() takes a snapshot. Changes made to the builder afterwards do not reach the element
      // stored here.
      deviceImage_.set(index, builderForValue.build());
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void addDeviceImage(DeviceImage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDeviceImageIsMutable();
      deviceImage_.add(value);
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void addDeviceImage(
        int index, DeviceImage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDeviceImageIsMutable();
      deviceImage_.add(index, value);
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void addDeviceImage(
        DeviceImage.Builder builderForValue) {
      ensureDeviceImageIsMutable();
      deviceImage_.add(builderForValue.build());
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void addDeviceImage(
        int index, DeviceImage.Builder builderForValue) {
      ensureDeviceImageIsMutable();
      deviceImage_.add(index, builderForValue.build());
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void addAllDeviceImage(
        Iterable<? extends DeviceImage> values) {
      ensureDeviceImageIsMutable();
      // The values are appended in iteration order after the existing elements. A null element is
      // rejected with NullPointerException.
      AbstractMessageLite.addAll(
          values, deviceImage_);
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void clearDeviceImage() {
      // This assigns the shared empty list instead of clearing in place, so a list that other
      // messages still reference keeps its elements.
      deviceImage_ = emptyProtobufList();
    }
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    private void removeDeviceImage(int index) {
      ensureDeviceImageIsMutable();
      // Later elements shift down by one. An index outside the current size throws
      // IndexOutOfBoundsException.
      deviceImage_.remove(index);
    }

    public static final int DEVNAME_FIELD_NUMBER = 2;
    private String devName_;
    /**
     * <pre>
     * 设备名称-----------未知----------
     * </pre>
     *
     * <code>string devName = 2;</code>
     */
    public String getDevName() {
      return devName_;
    }
    /**
     * <pre>
     * 设备名称-----------未知----------
     * </pre>
     *
     * <code>string devName = 2;</code>
     */
    public ByteString
        getDevNameBytes() {
      // This encodes the string again on every call and returns a new ByteString each time.
      // Callers that need the bytes repeatedly should keep the result.
      return ByteString.copyFromUtf8(devName_);
    }
    /**
     * <pre>
     * 设备名称-----------未知----------
     * </pre>
     *
     * <code>string devName = 2;</code>
     */
    private void setDevName(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      devName_ = value;
    }
    /**
     * <pre>
     * 设备名称-----------未知----------
     * </pre>
     *
     * <code>string devName = 2;</code>
     */
    private void clearDevName() {

      // The default instance's name is the empty string set by the constructor, and an empty name
      // is not written by writeTo.
      devName_ = getDefaultInstance().getDevName();
    }
    /**
     * <pre>
     * 设备名称-----------未知----------
     * </pre>
     *
     * <code>string devName = 2;</code>
     */
    private void setDevNameBytes(
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Bytes that are not valid UTF-8 are rejected before the field changes, which matches the
      // check the parser applies on read.
      checkByteStringIsUtf8(value);

      devName_ = value.toStringUtf8();
    }

    public static final int DEVCUSTOMNAME_FIELD_NUMBER = 3;
    private String devCustomName_;
    /**
     * <pre>
     * 自定义设备名称
     * </pre>
     *
     * <code>string devCustomName = 3;</code>
     */
    public String getDevCustomName() {
      return devCustomName_;
    }
    /**
     * <pre>
     * 自定义设备名称
     * </pre>
     *
     * <code>string devCustomName = 3;</code>
     */
    public ByteString
        getDevCustomNameBytes() {
      return ByteString.copyFromUtf8(devCustomName_);
    }
    /**
     * <pre>
     * 自定义设备名称
     * </pre>
     *
     * <code>string devCustomName = 3;</code>
     */
    private void setDevCustomName(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      devCustomName_ = value;
    }
    /**
     * <pre>
     * 自定义设备名称
     * </pre>
     *
     * <code>string devCustomName = 3;</code>
     */
    private void clearDevCustomName() {

      devCustomName_ = getDefaultInstance().getDevCustomName();
    }
    /**
     * <pre>
     * 自定义设备名称
     * </pre>
     *
     * <code>string devCustomName = 3;</code>
     */
    private void setDevCustomNameBytes(
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);

      devCustomName_ = value.toStringUtf8();
    }

    public static final int GENERATION_FIELD_NUMBER = 4;
    private int generation_;
    /**
     * <pre>
     * 设备世代
     * </pre>
     *
     * <code>int32 generation = 4;</code>
     */
    public int getGeneration() {
      return generation_;
    }
    /**
     * <pre>
     * 设备世代
     * </pre>
     *
     * <code>int32 generation = 4;</code>
     */
    private void setGeneration(int value) {

      generation_ = value;
    }
    /**
     * <pre>
     * 设备世代
     * </pre>
     *
     * <code>int32 generation = 4;</code>
     */
    private void clearGeneration() {

      // Zero is the wire default. A cleared or zero generation is not written, and on reading it
      // cannot be told apart from a generation that was never set.
      generation_ = 0;
    }

    public static final int ISSUPPORTPROTOBUF_FIELD_NUMBER = 5;
    private boolean isSupportProtoBuf_;
    /**
     * <pre>
     * 设备是否支持protobuf数据协议
     * </pre>
     *
     * <code>bool isSupportProtoBuf = 5;</code>
     */
    public boolean getIsSupportProtoBuf() {
      return isSupportProtoBuf_;
    }
    /**
     * <pre>
     * 设备是否支持protobuf数据协议
     * </pre>
     *
     * <code>bool isSupportProtoBuf = 5;</code>
     */
    private void setIsSupportProtoBuf(boolean value) {

      isSupportProtoBuf_ = value;
    }
    /**
     * <pre>
     * 设备是否支持protobuf数据协议
     * </pre>
     *
     * <code>bool isSupportProtoBuf = 5;</code>
     */
    private void clearIsSupportProtoBuf() {

      // false is not written, so a cleared flag and an absent flag read back the same.
      isSupportProtoBuf_ = false;
    }

    public static final int SENDFILEMTUSIZE_FIELD_NUMBER = 6;
    private int sendFileMtuSize_;
    /**
     * <pre>
     * 发送文件，如同步数据，这个MTU如无特殊情况可以按照这个大小设置
     * </pre>
     *
     * <code>int32 sendFileMtuSize = 6;</code>
     */
    public int getSendFileMtuSize() {
      return sendFileMtuSize_;
    }
    /**
     * <pre>
     * 发送文件，如同步数据，这个MTU如无特殊情况可以按照这个大小设置
     * </pre>
     *
     * <code>int32 sendFileMtuSize = 6;</code>
     */
    private void setSendFileMtuSize(int value) {

      sendFileMtuSize_ = value;
    }
    /**
     * <pre>
     * 发送文件，如同步数据，这个MTU如无特殊情况可以按照这个大小设置
     * </pre>
     *
     * <code>int32 sendFileMtuSize = 6;</code>
     */
    private void clearSendFileMtuSize() {

      // Zero is not sent, so a receiver sees 0 both for an explicit zero and for a missing value.
      sendFileMtuSize_ = 0;
    }

    public static final int DATARECEIVETIMEOUT_FIELD_NUMBER = 7;
    private int dataReceiveTimeOut_;
    /**
     * <pre>
     * 数据接收超时时间，如同步文件，这部分如无特殊情况可以按照这个时间来控制
     * </pre>
     *
     * <code>int32 dataReceiveTimeOut = 7;</code>
     */
    public int getDataReceiveTimeOut() {
      return dataReceiveTimeOut_;
    }
    /**
     * <pre>
     * 数据接收超时时间，如同步文件，这部分如无特殊情况可以按照这个时间来控制
     * </pre>
     *
     * <code>int32 dataReceiveTimeOut = 7;</code>
     */
    private void setDataReceiveTimeOut(int value) {

      dataReceiveTimeOut_ = value;
    }
    /**
     * <pre>
     * 数据接收超时时间，如同步文件，这部分如无特殊情况可以按照这个时间来控制
     * </pre>
     *
     * <code>int32 dataReceiveTimeOut = 7;</code>
     */
    private void clearDataReceiveTimeOut() {

      // As with the other int32 fields, zero is never written and reads back as zero.
      dataReceiveTimeOut_ = 0;
    }

    public static final int FUNCTIONTYPELIST_FIELD_NUMBER = 8;
    private Internal.IntList functionTypeList_;
    private static final Internal.ListAdapter.Converter<
        Integer, FunctionType> functionTypeList_converter_ =
            new Internal.ListAdapter.Converter<
                Integer, FunctionType>() {
              @Override
              public FunctionType convert(Integer from) {
                FunctionType result = FunctionType.forNumber(from);
                // forNumber returns null for numbers with no constant, for example 7 or 35.
                // Mapping those to UNRECOGNIZED keeps the enum list view free of null elements,
                // while the raw number stays available through getFunctionTypeListValue.
                return result == null ? FunctionType.UNRECOGNIZED : result;
              }
            };
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    public java.util.List<FunctionType> getFunctionTypeListList() {
      // This returns a fresh view over the live int list on every call, with no copy. Each read
      // converts one element at that moment, so an unknown number shows up as UNRECOGNIZED rather
      // than being dropped.
      return new Internal.ListAdapter<Integer, FunctionType>(functionTypeList_, functionTypeList_converter_);
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    public int getFunctionTypeListCount() {
      return functionTypeList_.size();
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    public FunctionType getFunctionTypeList(int index) {
      return functionTypeList_converter_.convert(functionTypeList_.getInt(index));
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    public java.util.List<Integer> getFunctionTypeListValueList() {
      // This returns the backing int list itself. On a built message that list has been made
      // immutable, so attempts to change it throw rather than alter the message.
      return functionTypeList_;
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    public int getFunctionTypeListValue(int index) {
      return functionTypeList_.getInt(index);
    }
    private void ensureFunctionTypeListIsMutable() {
      if (!functionTypeList_.isModifiable()) {
        functionTypeList_ =
            GeneratedMessageLite.mutableCopy(functionTypeList_);
       }
    }

    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    private void setFunctionTypeList(
        int index, FunctionType value) {
      // The enum constant is stored by number. Passing UNRECOGNIZED stores its number, -1.
      if (value == null) {
        throw new NullPointerException();
      }
      ensureFunctionTypeListIsMutable();
      functionTypeList_.setInt(index, value.getNumber());
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    private void addFunctionTypeList(FunctionType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureFunctionTypeListIsMutable();
      // Only the constant's number is kept, not the constant itself.
      functionTypeList_.addInt(value.getNumber());
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    private void addAllFunctionTypeList(
        Iterable<? extends FunctionType> values) {
      ensureFunctionTypeListIsMutable();
      // A null element throws partway through, after the earlier elements have already been
      // appended.
      for (FunctionType value : values) {
        functionTypeList_.addInt(value.getNumber());
      }
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    private void clearFunctionTypeList() {
      functionTypeList_ = emptyIntList();
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    private void setFunctionTypeListValue(
        int index, int value) {
      ensureFunctionTypeListIsMutable();
      functionTypeList_.setInt(index, value);
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    private void addFunctionTypeListValue(int value) {
      ensureFunctionTypeListIsMutable();
      // Any int is accepted, including numbers with no FunctionType constant. Such numbers read
      // back as UNRECOGNIZED through the enum getters and unchanged through the value getters.
      functionTypeList_.addInt(value);
    }
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    private void addAllFunctionTypeListValue(
        Iterable<Integer> values) {
      ensureFunctionTypeListIsMutable();
      // Each Integer is unboxed, so a null element throws NullPointerException after the earlier
      // ones have been added.
      for (int value : values) {
        functionTypeList_.addInt(value);
      }
    }

    public static final int MANUFACTURERSPECIFICDATA_FIELD_NUMBER = 9;
    private String manufacturerSpecificData_;
    /**
     * <pre>
     * 厂商特定数据
     * </pre>
     *
     * <code>string manufacturerSpecificData = 9;</code>
     */
    public String getManufacturerSpecificData() {
      return manufacturerSpecificData_;
    }
    /**
     * <pre>
     * 厂商特定数据
     * </pre>
     *
     * <code>string manufacturerSpecificData = 9;</code>
     */
    public ByteString
        getManufacturerSpecificDataBytes() {
      return ByteString.copyFromUtf8(manufacturerSpecificData_);
    }
    /**
     * <pre>
     * 厂商特定数据
     * </pre>
     *
     * <code>string manufacturerSpecificData = 9;</code>
     */
    private void setManufacturerSpecificData(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      manufacturerSpecificData_ = value;
    }
    /**
     * <pre>
     * 厂商特定数据
     * </pre>
     *
     * <code>string manufacturerSpecificData = 9;</code>
     */
    private void clearManufacturerSpecificData() {

      // The default is the empty string, which writeTo skips.
      manufacturerSpecificData_ = getDefaultInstance().getManufacturerSpecificData();
    }
    /**
     * <pre>
     * 厂商特定数据
     * </pre>
     *
     * <code>string manufacturerSpecificData = 9;</code>
     */
    private void setManufacturerSpecificDataBytes(
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);

      manufacturerSpecificData_ = value.toStringUtf8();
    }

    public static final int MAPMANUAL_FIELD_NUMBER = 10;
    private Internal.ProtobufList<MapManual> mapManual_;
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    public java.util.List<MapManual> getMapManualList() {
      return mapManual_;
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    public java.util.List<? extends MapManualOrBuilder>
        getMapManualOrBuilderList() {
      return mapManual_;
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    public int getMapManualCount() {
      return mapManual_.size();
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    public MapManual getMapManual(int index) {
      return mapManual_.get(index);
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    public MapManualOrBuilder getMapManualOrBuilder(
        int index) {
      return mapManual_.get(index);
    }
    private void ensureMapManualIsMutable() {
      if (!mapManual_.isModifiable()) {
        mapManual_ =
            GeneratedMessageLite.mutableCopy(mapManual_);
       }
    }

    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void setMapManual(
        int index, MapManual value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureMapManualIsMutable();
      // An index outside the current size throws IndexOutOfBoundsException. Null values are
      // already rejected above.
      mapManual_.set(index, value);
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void setMapManual(
        int index, MapManual.Builder builderForValue) {
      ensureMapManualIsMutable();
      mapManual_.set(index, builderForValue.build());
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void addMapManual(MapManual value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureMapManualIsMutable();
      mapManual_.add(value);
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void addMapManual(
        int index, MapManual value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureMapManualIsMutable();
      mapManual_.add(index, value);
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void addMapManual(
        MapManual.Builder builderForValue) {
      ensureMapManualIsMutable();
      mapManual_.add(builderForValue.build());
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void addMapManual(
        int index, MapManual.Builder builderForValue) {
      ensureMapManualIsMutable();
      mapManual_.add(index, builderForValue.build());
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void addAllMapManual(
        Iterable<? extends MapManual> values) {
      ensureMapManualIsMutable();
      // Elements are appended after any existing ones, and nulls are rejected.
      AbstractMessageLite.addAll(
          values, mapManual_);
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void clearMapManual() {
      // This swaps in the shared empty list instead of emptying the current one, which may be
      // shared.
      mapManual_ = emptyProtobufList();
    }
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    private void removeMapManual(int index) {
      ensureMapManualIsMutable();
      mapManual_.remove(index);
    }

    public static final int PAGINGINFORMATION_FIELD_NUMBER = 11;
    private Internal.ProtobufList<PagingInformation> pagingInformation_;
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    public java.util.List<PagingInformation> getPagingInformationList() {
      return pagingInformation_;
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    public java.util.List<? extends PagingInformationOrBuilder>
        getPagingInformationOrBuilderList() {
      return pagingInformation_;
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    public int getPagingInformationCount() {
      return pagingInformation_.size();
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    public PagingInformation getPagingInformation(int index) {
      return pagingInformation_.get(index);
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    public PagingInformationOrBuilder getPagingInformationOrBuilder(
        int index) {
      return pagingInformation_.get(index);
    }
    private void ensurePagingInformationIsMutable() {
      if (!pagingInformation_.isModifiable()) {
        pagingInformation_ =
            GeneratedMessageLite.mutableCopy(pagingInformation_);
       }
    }

    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void setPagingInformation(
        int index, PagingInformation value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensurePagingInformationIsMutable();
      pagingInformation_.set(index, value);
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void setPagingInformation(
        int index, PagingInformation.Builder builderForValue) {
      ensurePagingInformationIsMutable();
      pagingInformation_.set(index, builderForValue.build());
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void addPagingInformation(PagingInformation value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensurePagingInformationIsMutable();
      pagingInformation_.add(value);
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void addPagingInformation(
        int index, PagingInformation value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensurePagingInformationIsMutable();
      pagingInformation_.add(index, value);
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void addPagingInformation(
        PagingInformation.Builder builderForValue) {
      ensurePagingInformationIsMutable();
      pagingInformation_.add(builderForValue.build());
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void addPagingInformation(
        int index, PagingInformation.Builder builderForValue) {
      ensurePagingInformationIsMutable();
      pagingInformation_.add(index, builderForValue.build());
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void addAllPagingInformation(
        Iterable<? extends PagingInformation> values) {
      ensurePagingInformationIsMutable();
      // This appends in iteration order and rejects null elements.
      AbstractMessageLite.addAll(
          values, pagingInformation_);
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void clearPagingInformation() {
      // This swaps in the shared empty list, leaving any list that other messages share untouched.
      pagingInformation_ = emptyProtobufList();
    }
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    private void removePagingInformation(int index) {
      ensurePagingInformationIsMutable();
      pagingInformation_.remove(index);
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computing the size first fills the cached size of this message and of every nested
      // message. The length prefixes that writeMessage writes below are then read from those
      // caches instead of being recomputed per element.
      getSerializedSize();
      // Each element is written as its own length-prefixed record under field 1, in list order.
      // The parser appends in read order, so the order is preserved.
      for (int i = 0; i < deviceImage_.size(); i++) {
        output.writeMessage(1, deviceImage_.get(i));
      }
      // Empty strings are skipped. An empty name and an absent name are identical on the wire.
      if (!devName_.isEmpty()) {
        output.writeString(2, getDevName());
      }
      if (!devCustomName_.isEmpty()) {
        output.writeString(3, getDevCustomName());
      }
      // A negative value is written as a ten-byte varint. For example, -1 costs 1 tag byte plus 10
      // value bytes, 11 in total.
      if (generation_ != 0) {
        output.writeInt32(4, generation_);
      }
      if (isSupportProtoBuf_ != false) {
        output.writeBool(5, isSupportProtoBuf_);
      }
      if (sendFileMtuSize_ != 0) {
        output.writeInt32(6, sendFileMtuSize_);
      }
      if (dataReceiveTimeOut_ != 0) {
        output.writeInt32(7, dataReceiveTimeOut_);
      }
      // Each element is written under its own tag, unpacked. getSerializedSize counts one tag byte
      // per element to match.
      for (int i = 0; i < functionTypeList_.size(); i++) {
        output.writeEnum(8, functionTypeList_.getInt(i));
      }
      if (!manufacturerSpecificData_.isEmpty()) {
        output.writeString(9, getManufacturerSpecificData());
      }
      for (int i = 0; i < mapManual_.size(); i++) {
        output.writeMessage(10, mapManual_.get(i));
      }
      for (int i = 0; i < pagingInformation_.size(); i++) {
        output.writeMessage(11, pagingInformation_.get(i));
      }
    }

    public int getSerializedSize() {
      // A cached size of -1 means not yet computed. Once stored, the value is returned as is on
      // every later call, so the fields must not change after the first call on an instance.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < deviceImage_.size(); i++) {
        // This includes the tag, the length prefix and the body. A DeviceImage with imageType BIG
        // and a 10-byte url has a 14-byte body: 2 bytes for the enum, plus 1 tag, 1 length and 10
        // bytes for the url. It costs 1 + 1 + 14 = 16 bytes here.
        size += CodedOutputStream
          .computeMessageSize(1, deviceImage_.get(i));
      }
      if (!devName_.isEmpty()) {
        // String size counts UTF-8 bytes, not Java chars. Three CJK characters take 9 bytes, so
        // the field costs 1 tag + 1 length + 9 = 11 bytes.
        size += CodedOutputStream
          .computeStringSize(2, getDevName());
      }
      if (!devCustomName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(3, getDevCustomName());
      }
      if (generation_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(4, generation_);
      }
      if (isSupportProtoBuf_ != false) {
        // A bool field present with value true always costs 2 bytes: one tag byte and one value
        // byte.
        size += CodedOutputStream
          .computeBoolSize(5, isSupportProtoBuf_);
      }
      if (sendFileMtuSize_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(6, sendFileMtuSize_);
      }
      if (dataReceiveTimeOut_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(7, dataReceiveTimeOut_);
      }
      {
        // Enum values are sized as varints. Numbers up to 127 take one byte, 128 through 16383
        // take two, and a negative number such as UNRECOGNIZED's -1 takes ten.
        int dataSize = 0;
        for (int i = 0; i < functionTypeList_.size(); i++) {
          dataSize += CodedOutputStream
            .computeEnumSizeNoTag(functionTypeList_.getInt(i));
        }
        size += dataSize;
        // Each element is written under its own tag, and tag 64 fits in one byte, so the tag bytes
        // cost exactly one per element. For the list [6, 201] this gives 1 + 2 value bytes plus 2
        // tag bytes, 5 bytes in total. This must stay in step with the unpacked loop in writeTo.
        size += 1 * functionTypeList_.size();
      }
      if (!manufacturerSpecificData_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(9, getManufacturerSpecificData());
      }
      for (int i = 0; i < mapManual_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(10, mapManual_.get(i));
      }
      for (int i = 0; i < pagingInformation_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(11, pagingInformation_.get(i));
      }
      // The cache is written only after every field has been counted, so a failure partway leaves
      // it at -1.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * This reads the whole ByteString as one message. Malformed input throws
     * InvalidProtocolBufferException, and empty input gives a message equal to the default
     * instance.
     */
    public static DeviceInfo parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static DeviceInfo parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // No extensions are declared in this file. The registry is only passed on to the nested
      // message parsers.
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DeviceInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static DeviceInfo parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * This reads until the stream ends and treats everything as one message. Several messages
     * written back to back must go through parseDelimitedFrom instead.
     */
    public static DeviceInfo parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DeviceInfo parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * This first reads a varint byte count and then parses exactly that many bytes. At the end of
     * the stream it returns null instead of throwing.
     */
    public static DeviceInfo parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static DeviceInfo parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * This reads from the current position until input ends or an end tag is reached.
     */
    public static DeviceInfo parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DeviceInfo parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // The builder starts on the frozen default instance and copies it before the first change.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DeviceInfo prototype) {
      // The new builder starts from defaults, and the prototype is merged in. Scalars that are
      // zero, empty or false in the prototype stay at default, which is the same value, so the
      // result equals the prototype field by field.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * <pre>
     * 绑定设备
     * </pre>
     *
     * Protobuf type {@code info.DeviceInfo}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          DeviceInfo, Builder> implements
        DeviceInfoOrBuilder {
      // Construct using com.melnevel.blelib.bean.DeviceInformation.DeviceInfo.newBuilder()
      private Builder() {
        // The builder points at the shared default until the first change. Each setter calls
        // copyOnWrite so that the default is never modified.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public java.util.List<DeviceImage> getDeviceImageList() {
        // The builder's list is wrapped as read-only, so changes must go through the builder
        // methods, which copy before writing. The wrapper still reflects later changes made
        // through the builder.
        return java.util.Collections.unmodifiableList(
            instance.getDeviceImageList());
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public int getDeviceImageCount() {
        return instance.getDeviceImageCount();
      }/**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public DeviceImage getDeviceImage(int index) {
        return instance.getDeviceImage(index);
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder setDeviceImage(
          int index, DeviceImage value) {
        // After build(), the next change copies the instance, so a message already returned by
        // build() keeps its values.
        copyOnWrite();
        instance.setDeviceImage(index, value);
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder setDeviceImage(
          int index, DeviceImage.Builder builderForValue) {
        copyOnWrite();
        instance.setDeviceImage(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder addDeviceImage(DeviceImage value) {
        copyOnWrite();
        instance.addDeviceImage(value);
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder addDeviceImage(
          int index, DeviceImage value) {
        copyOnWrite();
        instance.addDeviceImage(index, value);
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder addDeviceImage(
          DeviceImage.Builder builderForValue) {
        copyOnWrite();
        instance.addDeviceImage(builderForValue);
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder addDeviceImage(
          int index, DeviceImage.Builder builderForValue) {
        copyOnWrite();
        instance.addDeviceImage(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder addAllDeviceImage(
          Iterable<? extends DeviceImage> values) {
        copyOnWrite();
        instance.addAllDeviceImage(values);
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder clearDeviceImage() {
        copyOnWrite();
        instance.clearDeviceImage();
        return this;
      }
      /**
       * <pre>
       * 绑定设备图片
       * </pre>
       *
       * <code>repeated .info.DeviceImage deviceImage = 1;</code>
       */
      public Builder removeDeviceImage(int index) {
        copyOnWrite();
        instance.removeDeviceImage(index);
        return this;
      }

      /**
       * <pre>
       * 设备名称-----------未知----------
       * </pre>
       *
       * <code>string devName = 2;</code>
       */
      public String getDevName() {
        return instance.getDevName();
      }
      /**
       * <pre>
       * 设备名称-----------未知----------
       * </pre>
       *
       * <code>string devName = 2;</code>
       */
      public ByteString
          getDevNameBytes() {
        return instance.getDevNameBytes();
      }
      /**
       * <pre>
       * 设备名称-----------未知----------
       * </pre>
       *
       * <code>string devName = 2;</code>
       */
      public Builder setDevName(
          String value) {
        copyOnWrite();
        // A null value throws NullPointerException after the copy, leaving the builder's values as
        // they were.
        instance.setDevName(value);
        return this;
      }
      /**
       * <pre>
       * 设备名称-----------未知----------
       * </pre>
       *
       * <code>string devName = 2;</code>
       */
      public Builder clearDevName() {
        copyOnWrite();
        instance.clearDevName();
        return this;
      }
      /**
       * <pre>
       * 设备名称-----------未知----------
       * </pre>
       *
       * <code>string devName = 2;</code>
       */
      public Builder setDevNameBytes(
          ByteString value) {
        copyOnWrite();
        // Bytes that are not valid UTF-8 throw here, and the name keeps its previous value.
        instance.setDevNameBytes(value);
        return this;
      }

      /**
       * <pre>
       * 自定义设备名称
       * </pre>
       *
       * <code>string devCustomName = 3;</code>
       */
      public String getDevCustomName() {
        return instance.getDevCustomName();
      }
      /**
       * <pre>
       * 自定义设备名称
       * </pre>
       *
       * <code>string devCustomName = 3;</code>
       */
      public ByteString
          getDevCustomNameBytes() {
        return instance.getDevCustomNameBytes();
      }
      /**
       * <pre>
       * 自定义设备名称
       * </pre>
       *
       * <code>string devCustomName = 3;</code>
       */
      public Builder setDevCustomName(
          String value) {
        copyOnWrite();
        instance.setDevCustomName(value);
        return this;
      }
      /**
       * <pre>
       * 自定义设备名称
       * </pre>
       *
       * <code>string devCustomName = 3;</code>
       */
      public Builder clearDevCustomName() {
        copyOnWrite();
        instance.clearDevCustomName();
        return this;
      }
      /**
       * <pre>
       * 自定义设备名称
       * </pre>
       *
       * <code>string devCustomName = 3;</code>
       */
      public Builder setDevCustomNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setDevCustomNameBytes(value);
        return this;
      }

      /**
       * <pre>
       * 设备世代
       * </pre>
       *
       * <code>int32 generation = 4;</code>
       */
      public int getGeneration() {
        return instance.getGeneration();
      }
      /**
       * <pre>
       * 设备世代
       * </pre>
       *
       * <code>int32 generation = 4;</code>
       */
      public Builder setGeneration(int value) {
        copyOnWrite();
        instance.setGeneration(value);
        return this;
      }
      /**
       * <pre>
       * 设备世代
       * </pre>
       *
       * <code>int32 generation = 4;</code>
       */
      public Builder clearGeneration() {
        copyOnWrite();
        instance.clearGeneration();
        return this;
      }

      /**
       * <pre>
       * 设备是否支持protobuf数据协议
       * </pre>
       *
       * <code>bool isSupportProtoBuf = 5;</code>
       */
      public boolean getIsSupportProtoBuf() {
        return instance.getIsSupportProtoBuf();
      }
      /**
       * <pre>
       * 设备是否支持protobuf数据协议
       * </pre>
       *
       * <code>bool isSupportProtoBuf = 5;</code>
       */
      public Builder setIsSupportProtoBuf(boolean value) {
        copyOnWrite();
        instance.setIsSupportProtoBuf(value);
        return this;
      }
      /**
       * <pre>
       * 设备是否支持protobuf数据协议
       * </pre>
       *
       * <code>bool isSupportProtoBuf = 5;</code>
       */
      public Builder clearIsSupportProtoBuf() {
        copyOnWrite();
        instance.clearIsSupportProtoBuf();
        return this;
      }

      /**
       * <pre>
       * 发送文件，如同步数据，这个MTU如无特殊情况可以按照这个大小设置
       * </pre>
       *
       * <code>int32 sendFileMtuSize = 6;</code>
       */
      public int getSendFileMtuSize() {
        return instance.getSendFileMtuSize();
      }
      /**
       * <pre>
       * 发送文件，如同步数据，这个MTU如无特殊情况可以按照这个大小设置
       * </pre>
       *
       * <code>int32 sendFileMtuSize = 6;</code>
       */
      public Builder setSendFileMtuSize(int value) {
        copyOnWrite();
        instance.setSendFileMtuSize(value);
        return this;
      }
      /**
       * <pre>
       * 发送文件，如同步数据，这个MTU如无特殊情况可以按照这个大小设置
       * </pre>
       *
       * <code>int32 sendFileMtuSize = 6;</code>
       */
      public Builder clearSendFileMtuSize() {
        copyOnWrite();
        instance.clearSendFileMtuSize();
        return this;
      }

      /**
       * <pre>
       * 数据接收超时时间，如同步文件，这部分如无特殊情况可以按照这个时间来控制
       * </pre>
       *
       * <code>int32 dataReceiveTimeOut = 7;</code>
       */
      public int getDataReceiveTimeOut() {
        return instance.getDataReceiveTimeOut();
      }
      /**
       * <pre>
       * 数据接收超时时间，如同步文件，这部分如无特殊情况可以按照这个时间来控制
       * </pre>
       *
       * <code>int32 dataReceiveTimeOut = 7;</code>
       */
      public Builder setDataReceiveTimeOut(int value) {
        copyOnWrite();
        instance.setDataReceiveTimeOut(value);
        return this;
      }
      /**
       * <pre>
       * 数据接收超时时间，如同步文件，这部分如无特殊情况可以按照这个时间来控制
       * </pre>
       *
       * <code>int32 dataReceiveTimeOut = 7;</code>
       */
      public Builder clearDataReceiveTimeOut() {
        copyOnWrite();
        instance.clearDataReceiveTimeOut();
        return this;
      }

      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public java.util.List<FunctionType> getFunctionTypeListList() {
        // This view converts on read. Unknown numbers appear as UNRECOGNIZED, and their raw
        // numbers are available through getFunctionTypeListValueList.
        return instance.getFunctionTypeListList();
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public int getFunctionTypeListCount() {
        return instance.getFunctionTypeListCount();
      }/**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public FunctionType getFunctionTypeList(int index) {
        return instance.getFunctionTypeList(index);
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public Builder setFunctionTypeList(
          int index, FunctionType value) {
        copyOnWrite();
        instance.setFunctionTypeList(index, value);
        return this;
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public Builder addFunctionTypeList(FunctionType value) {
        copyOnWrite();
        instance.addFunctionTypeList(value);
        return this;
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public Builder addAllFunctionTypeList(
          Iterable<? extends FunctionType> values) {
        copyOnWrite();
        instance.addAllFunctionTypeList(values);
        return this;
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public Builder clearFunctionTypeList() {
        copyOnWrite();
        instance.clearFunctionTypeList();
        return this;
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public java.util.List<Integer> getFunctionTypeListValueList() {
        // The raw numbers are returned read-only, including numbers with no FunctionType constant.
        return java.util.Collections.unmodifiableList(
            instance.getFunctionTypeListValueList());
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public int getFunctionTypeListValue(int index) {
        return instance.getFunctionTypeListValue(index);
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public Builder setFunctionTypeListValue(
          int index, int value) {
        copyOnWrite();
        // This stores any int, including numbers that FunctionType does not define.
        instance.setFunctionTypeListValue(index, value);
        return this;
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public Builder addFunctionTypeListValue(int value) {
        copyOnWrite();
        instance.addFunctionTypeListValue(value);
        return this;
      }
      /**
       * <pre>
       * 一些功能
       * </pre>
       *
       * <code>repeated .info.FunctionType functionTypeList = 8;</code>
       */
      public Builder addAllFunctionTypeListValue(
          Iterable<Integer> values) {
        copyOnWrite();
        instance.addAllFunctionTypeListValue(values);
        return this;
      }

      /**
       * <pre>
       * 厂商特定数据
       * </pre>
       *
       * <code>string manufacturerSpecificData = 9;</code>
       */
      public String getManufacturerSpecificData() {
        return instance.getManufacturerSpecificData();
      }
      /**
       * <pre>
       * 厂商特定数据
       * </pre>
       *
       * <code>string manufacturerSpecificData = 9;</code>
       */
      public ByteString
          getManufacturerSpecificDataBytes() {
        return instance.getManufacturerSpecificDataBytes();
      }
      /**
       * <pre>
       * 厂商特定数据
       * </pre>
       *
       * <code>string manufacturerSpecificData = 9;</code>
       */
      public Builder setManufacturerSpecificData(
          String value) {
        copyOnWrite();
        instance.setManufacturerSpecificData(value);
        return this;
      }
      /**
       * <pre>
       * 厂商特定数据
       * </pre>
       *
       * <code>string manufacturerSpecificData = 9;</code>
       */
      public Builder clearManufacturerSpecificData() {
        copyOnWrite();
        instance.clearManufacturerSpecificData();
        return this;
      }
      /**
       * <pre>
       * 厂商特定数据
       * </pre>
       *
       * <code>string manufacturerSpecificData = 9;</code>
       */
      public Builder setManufacturerSpecificDataBytes(
          ByteString value) {
        copyOnWrite();
        instance.setManufacturerSpecificDataBytes(value);
        return this;
      }

      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public java.util.List<MapManual> getMapManualList() {
        return java.util.Collections.unmodifiableList(
            instance.getMapManualList());
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public int getMapManualCount() {
        return instance.getMapManualCount();
      }/**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public MapManual getMapManual(int index) {
        return instance.getMapManual(index);
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder setMapManual(
          int index, MapManual value) {
        copyOnWrite();
        instance.setMapManual(index, value);
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder setMapManual(
          int index, MapManual.Builder builderForValue) {
        copyOnWrite();
        instance.setMapManual(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder addMapManual(MapManual value) {
        copyOnWrite();
        instance.addMapManual(value);
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder addMapManual(
          int index, MapManual value) {
        copyOnWrite();
        instance.addMapManual(index, value);
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder addMapManual(
          MapManual.Builder builderForValue) {
        copyOnWrite();
        instance.addMapManual(builderForValue);
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder addMapManual(
          int index, MapManual.Builder builderForValue) {
        copyOnWrite();
        instance.addMapManual(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder addAllMapManual(
          Iterable<? extends MapManual> values) {
        copyOnWrite();
        instance.addAllMapManual(values);
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder clearMapManual() {
        copyOnWrite();
        instance.clearMapManual();
        return this;
      }
      /**
       * <pre>
       * 导航帮助的内容
       * </pre>
       *
       * <code>repeated .info.MapManual mapManual = 10;</code>
       */
      public Builder removeMapManual(int index) {
        copyOnWrite();
        instance.removeMapManual(index);
        return this;
      }

      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public java.util.List<PagingInformation> getPagingInformationList() {
        return java.util.Collections.unmodifiableList(
            instance.getPagingInformationList());
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public int getPagingInformationCount() {
        return instance.getPagingInformationCount();
      }/**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public PagingInformation getPagingInformation(int index) {
        return instance.getPagingInformation(index);
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder setPagingInformation(
          int index, PagingInformation value) {
        copyOnWrite();
        instance.setPagingInformation(index, value);
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder setPagingInformation(
          int index, PagingInformation.Builder builderForValue) {
        copyOnWrite();
        instance.setPagingInformation(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder addPagingInformation(PagingInformation value) {
        copyOnWrite();
        instance.addPagingInformation(value);
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder addPagingInformation(
          int index, PagingInformation value) {
        copyOnWrite();
        instance.addPagingInformation(index, value);
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder addPagingInformation(
          PagingInformation.Builder builderForValue) {
        copyOnWrite();
        instance.addPagingInformation(builderForValue);
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder addPagingInformation(
          int index, PagingInformation.Builder builderForValue) {
        copyOnWrite();
        instance.addPagingInformation(index, builderForValue);
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder addAllPagingInformation(
          Iterable<? extends PagingInformation> values) {
        copyOnWrite();
        instance.addAllPagingInformation(values);
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder clearPagingInformation() {
        copyOnWrite();
        instance.clearPagingInformation();
        return this;
      }
      /**
       * <pre>
       * 分页信息
       * </pre>
       *
       * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
       */
      public Builder removePagingInformation(int index) {
        copyOnWrite();
        instance.removePagingInformation(index);
        return this;
      }

    }
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new DeviceInfo();
        }
        // A non-null reply reports the message as initialized. No field here is checked, so every
        // instance counts as initialized.
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // This freezes the four repeated fields so that later add or set calls on this instance
        // must first copy the list through the ensure...IsMutable helpers. The scalar and string
        // fields need no freezing.
        case MAKE_IMMUTABLE: {
          deviceImage_.makeImmutable();
          functionTypeList_.makeImmutable();
          mapManual_.makeImmutable();
          pagingInformation_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // For a merge, a field counts as present when it is non-zero, non-empty or true. A value
        // from other replaces this one only when other's is present. With generation_ 3 here and 0
        // in other, the result stays 3. Repeated fields are appended, with other's elements after
        // this one's.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          DeviceInfo other = (DeviceInfo) arg1;
          deviceImage_= visitor.visitList(
              deviceImage_, other.deviceImage_);
          devName_ = visitor.visitString(
              !devName_.isEmpty(), devName_,
              !other.devName_.isEmpty(), other.devName_);
          devCustomName_ = visitor.visitString(
              !devCustomName_.isEmpty(), devCustomName_,
              !other.devCustomName_.isEmpty(), other.devCustomName_);
          generation_ = visitor.visitInt(generation_ != 0, generation_,
              other.generation_ != 0, other.generation_);
          isSupportProtoBuf_ = visitor.visitBoolean(isSupportProtoBuf_ != false, isSupportProtoBuf_,
              other.isSupportProtoBuf_ != false, other.isSupportProtoBuf_);
          sendFileMtuSize_ = visitor.visitInt(sendFileMtuSize_ != 0, sendFileMtuSize_,
              other.sendFileMtuSize_ != 0, other.sendFileMtuSize_);
          dataReceiveTimeOut_ = visitor.visitInt(dataReceiveTimeOut_ != 0, dataReceiveTimeOut_,
              other.dataReceiveTimeOut_ != 0, other.dataReceiveTimeOut_);
          functionTypeList_= visitor.visitIntList(
              functionTypeList_, other.functionTypeList_);
          manufacturerSpecificData_ = visitor.visitString(
              !manufacturerSpecificData_.isEmpty(), manufacturerSpecificData_,
              !other.manufacturerSpecificData_.isEmpty(), other.manufacturerSpecificData_);
          mapManual_= visitor.visitList(
              mapManual_, other.mapManual_);
          pagingInformation_= visitor.visitList(
              pagingInformation_, other.pagingInformation_);
          // When merging, the bit flags of the other message are added to this one's, so a flag
          // set in either side stays set.
          if (visitor == MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Parsing reads tags until input ends. For a repeated field, each occurrence adds one
        // element. For a single field, a later occurrence overwrites an earlier one, so the last
        // value on the wire wins.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // A tag is the field number shifted left by three, OR the wire type. Field 2 as a
              // length-delimited string is (2 << 3) | 2 = 18, and field 4 as a varint is (4 << 3)
              // | 0 = 32.
              int tag = input.readTag();
              switch (tag) {
                // A tag of 0 means the input is exhausted. An empty byte array therefore yields a
                // message equal to the default instance.
                case 0:
                  done = true;
                  break;
                default: {
                  // Fields with numbers not listed below are skipped and not stored, so they are
                  // lost if this message is written out again. skipField returns false on an
                  // end-group tag, which also stops the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1 as a length-delimited message. Each occurrence parses one
                // DeviceImage and appends it.
                case 10: {
                  // The list may still be the shared empty list or a frozen one, so it is copied
                  // before the first append.
                  if (!deviceImage_.isModifiable()) {
                    deviceImage_ =
                        GeneratedMessageLite.mutableCopy(deviceImage_);
                  }
                  deviceImage_.add(
                      input.readMessage(DeviceImage.parser(), extensionRegistry));
                  break;
                }
                case 18: {
                  // Strings must be valid UTF-8. Otherwise the read throws and the whole parse
                  // fails instead of storing replacement characters.
                  String s = input.readStringRequireUtf8();

                  devName_ = s;
                  break;
                }
                case 26: {
                  String s = input.readStringRequireUtf8();

                  devCustomName_ = s;
                  break;
                }
                case 32: {

                  // A negative int32 arrives as a ten-byte varint and is truncated back to 32 bits
                  // here, so -1 round-trips as -1.
                  generation_ = input.readInt32();
                  break;
                }
                case 40: {

                  isSupportProtoBuf_ = input.readBool();
                  break;
                }
                case 48: {

                  sendFileMtuSize_ = input.readInt32();
                  break;
                }
                case 56: {

                  dataReceiveTimeOut_ = input.readInt32();
                  break;
                }
                // Tag 64 is field 8 with wire type 0, meaning one enum value per tag. The value is
                // appended as read, so numbers missing from FunctionType stay in the list as raw
                // ints and are written back unchanged.
                case 64: {
                  if (!functionTypeList_.isModifiable()) {
                    functionTypeList_ =
                        GeneratedMessageLite.mutableCopy(functionTypeList_);
                  }
                  functionTypeList_.addInt(input.readEnum());
                  break;
                }
                // Tag 66 is field 8 with wire type 2, the packed form: one length prefix followed
                // by back-to-back enum varints. For example, the bytes 66, 3, 0x06, 0xC9, 0x01 add
                // 6 and 201, because 201 needs two varint bytes. writeTo only emits the unpacked
                // form, but the parser accepts both, so a peer may send either.
                case 66: {
                  if (!functionTypeList_.isModifiable()) {
                    functionTypeList_ =
                        GeneratedMessageLite.mutableCopy(functionTypeList_);
                  }
                  // The length counts bytes, not elements. pushLimit confines the reads below to
                  // that many bytes, and popLimit restores the outer limit so the fields after the
                  // packed block are read normally.
                  int length = input.readRawVarint32();
                  int oldLimit = input.pushLimit(length);
                  // If the last varint runs past the pushed limit, readEnum throws and the whole
                  // parse fails. A truncated element is never added.
                  while(input.getBytesUntilLimit() > 0) {
                    functionTypeList_.addInt(input.readEnum());
                  }
                  input.popLimit(oldLimit);
                  break;
                }
                case 74: {
                  String s = input.readStringRequireUtf8();

                  manufacturerSpecificData_ = s;
                  break;
                }
                case 82: {
                  if (!mapManual_.isModifiable()) {
                    mapManual_ =
                        GeneratedMessageLite.mutableCopy(mapManual_);
                  }
                  mapManual_.add(
                      input.readMessage(MapManual.parser(), extensionRegistry));
                  break;
                }
                case 90: {
                  if (!pagingInformation_.isModifiable()) {
                    pagingInformation_ =
                        GeneratedMessageLite.mutableCopy(pagingInformation_);
                  }
                  pagingInformation_.add(
                      input.readMessage(PagingInformation.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The checked exception is wrapped to leave this method, and it carries this partly
            // filled message. The parseFrom methods surface it as InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // Plain I/O failures are turned into InvalidProtocolBufferException so that callers
            // see a single exception type for a failed parse.
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The stream-merge case above has no return statement, so once its loop ends, control
        // falls into this case. That call therefore returns DEFAULT_INSTANCE, while the parsed
        // fields stay in this instance, the one the runtime was merging into.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // This is double-checked creation of the shared parser. PARSER is volatile, so a thread
          // that sees a non-null value also sees a fully built parser, and at most one is created.
          if (PARSER == null) {    synchronized (DeviceInfo.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<DeviceInfo>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final DeviceInfo DEFAULT_INSTANCE;
    static {
      // The default instance is frozen once at class load. It is the starting point of every
      // newBuilder call and the value that clear methods copy defaults from, so it must never be
      // changed.
      DEFAULT_INSTANCE = new DeviceInfo();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static DeviceInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<DeviceInfo> PARSER;

    public static Parser<DeviceInfo> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  public interface DeviceInfoOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    java.util.List<DeviceImage> 
        getDeviceImageList();
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    DeviceImage getDeviceImage(int index);
    /**
     * <pre>
     * 绑定设备图片
     * </pre>
     *
     * <code>repeated .info.DeviceImage deviceImage = 1;</code>
     */
    int getDeviceImageCount();

    /**
     * <pre>
     * 设备名称-----------未知----------
     * </pre>
     *
     * <code>string devName = 2;</code>
     */
    String getDevName();
    /**
     * <pre>
     * 设备名称-----------未知----------
     * </pre>
     *
     * <code>string devName = 2;</code>
     */
    ByteString
        getDevNameBytes();

    /**
     * <pre>
     * 自定义设备名称
     * </pre>
     *
     * <code>string devCustomName = 3;</code>
     */
    String getDevCustomName();
    /**
     * <pre>
     * 自定义设备名称
     * </pre>
     *
     * <code>string devCustomName = 3;</code>
     */
    ByteString
        getDevCustomNameBytes();

    /**
     * <pre>
     * 设备世代
     * </pre>
     *
     * <code>int32 generation = 4;</code>
     */
    int getGeneration();

    /**
     * <pre>
     * 设备是否支持protobuf数据协议
     * </pre>
     *
     * <code>bool isSupportProtoBuf = 5;</code>
     */
    boolean getIsSupportProtoBuf();

    /**
     * <pre>
     * 发送文件，如同步数据，这个MTU如无特殊情况可以按照这个大小设置
     * </pre>
     *
     * <code>int32 sendFileMtuSize = 6;</code>
     */
    int getSendFileMtuSize();

    /**
     * <pre>
     * 数据接收超时时间，如同步文件，这部分如无特殊情况可以按照这个时间来控制
     * </pre>
     *
     * <code>int32 dataReceiveTimeOut = 7;</code>
     */
    int getDataReceiveTimeOut();

    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    java.util.List<FunctionType> getFunctionTypeListList();
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    int getFunctionTypeListCount();
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    FunctionType getFunctionTypeList(int index);
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    java.util.List<Integer>
    getFunctionTypeListValueList();
    /**
     * <pre>
     * 一些功能
     * </pre>
     *
     * <code>repeated .info.FunctionType functionTypeList = 8;</code>
     */
    int getFunctionTypeListValue(int index);

    /**
     * <pre>
     * 厂商特定数据
     * </pre>
     *
     * <code>string manufacturerSpecificData = 9;</code>
     */
    String getManufacturerSpecificData();
    /**
     * <pre>
     * 厂商特定数据
     * </pre>
     *
     * <code>string manufacturerSpecificData = 9;</code>
     */
    ByteString
        getManufacturerSpecificDataBytes();

    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    java.util.List<MapManual> 
        getMapManualList();
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    MapManual getMapManual(int index);
    /**
     * <pre>
     * 导航帮助的内容
     * </pre>
     *
     * <code>repeated .info.MapManual mapManual = 10;</code>
     */
    int getMapManualCount();

    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    java.util.List<PagingInformation> 
        getPagingInformationList();
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    PagingInformation getPagingInformation(int index);
    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * <code>repeated .info.PagingInformation pagingInformation = 11;</code>
     */
    int getPagingInformationCount();
  }
  /**
   * <pre>
   * 分页信息
   * </pre>
   *
   * Protobuf type {@code info.PagingInformation}
   */
  public  static final class PagingInformation extends
      GeneratedMessageLite<
          PagingInformation, PagingInformation.Builder> implements
      PagingInformationOrBuilder {
    /**
     * The enum field starts at 0, which is INVALID. That value is not written by writeTo.
     */
    private PagingInformation() {
      function_ = 0;
    }
    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * Protobuf enum {@code info.PagingInformation.Function}
     */
    public enum Function
        implements Internal.EnumLite {
      /**
       * <pre>
       * 无效的
       * </pre>
       *
       * <code>INVALID = 0;</code>
       */
      INVALID(0),
      /**
       * <pre>
       * 活动
       * </pre>
       *
       * <code>ACTIVITIES = 1;</code>
       */
      ACTIVITIES(1),
      /**
       * <pre>
       * 路线
       * </pre>
       *
       * <code>ROUTES = 2;</code>
       */
      ROUTES(2),
      /**
       * <pre>
       * 课程
       * </pre>
       *
       * <code>WORKOUTS = 3;</code>
       */
      WORKOUTS(3),
      /**
       * This stands for numbers with no Function constant. The getters return it, and forNumber
       * never does.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <pre>
       * 无效的
       * </pre>
       *
       * <code>INVALID = 0;</code>
       */
      public static final int INVALID_VALUE = 0;
      /**
       * <pre>
       * 活动
       * </pre>
       *
       * <code>ACTIVITIES = 1;</code>
       */
      public static final int ACTIVITIES_VALUE = 1;
      /**
       * <pre>
       * 路线
       * </pre>
       *
       * <code>ROUTES = 2;</code>
       */
      public static final int ROUTES_VALUE = 2;
      /**
       * <pre>
       * 课程
       * </pre>
       *
       * <code>WORKOUTS = 3;</code>
       */
      public static final int WORKOUTS_VALUE = 3;


      @Override
      public final int getNumber() {
        // UNRECOGNIZED reports -1, which forNumber does not map back to any constant.
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static Function valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Only 0 to 3 have constants. Any other number returns null, including numbers a newer peer
       * may send.
       */
      public static Function forNumber(int value) {
        switch (value) {
          case 0: return INVALID;
          case 1: return ACTIVITIES;
          case 2: return ROUTES;
          case 3: return WORKOUTS;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<Function>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          Function> internalValueMap =
            new Internal.EnumLiteMap<Function>() {
              @Override
              public Function findValueByNumber(int number) {
                return Function.forNumber(number);
              }
            };


      private final int value;

      private Function(int value) {
        this.value = value;
      }

    }

    public static final int FUNCTION_FIELD_NUMBER = 1;
    private int function_;
    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * <code>.info.PagingInformation.Function function = 1;</code>
     */
    public int getFunctionValue() {
      return function_;
    }
    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * <code>.info.PagingInformation.Function function = 1;</code>
     */
    public Function getFunction() {
      // The stored number is kept even when it has no constant. This getter reports such a number
      // as UNRECOGNIZED, while getFunctionValue still returns the number itself.
      Function result = Function.forNumber(function_);
      return result == null ? Function.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * <code>.info.PagingInformation.Function function = 1;</code>
     */
    private void setFunctionValue(int value) {
      // Any int is accepted unchecked. A number outside 0 to 3 is written to the wire as is and
      // reads back as UNRECOGNIZED.
      function_ = value;
    }
    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * <code>.info.PagingInformation.Function function = 1;</code>
     */
    private void setFunction(Function value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      // Passing UNRECOGNIZED stores -1, which writeTo will then emit as a ten-byte varint.
      function_ = value.getNumber();
    }
    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * <code>.info.PagingInformation.Function function = 1;</code>
     */
    private void clearFunction() {
      
      function_ = 0;
    }

    public static final int ISSUPPORTPAGING_FIELD_NUMBER = 2;
    private boolean isSupportPaging_;
    /**
     * <pre>
     * 是否支持分页
     * </pre>
     *
     * <code>bool isSupportPaging = 2;</code>
     */
    public boolean getIsSupportPaging() {
      return isSupportPaging_;
    }
    /**
     * <pre>
     * 是否支持分页
     * </pre>
     *
     * <code>bool isSupportPaging = 2;</code>
     */
    private void setIsSupportPaging(boolean value) {
      
      isSupportPaging_ = value;
    }
    /**
     * <pre>
     * 是否支持分页
     * </pre>
     *
     * <code>bool isSupportPaging = 2;</code>
     */
    private void clearIsSupportPaging() {
      
      isSupportPaging_ = false;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // INVALID is 0, the wire default, so it is skipped. A message with function INVALID and
      // isSupportPaging false serializes to zero bytes.
      if (function_ != Function.INVALID.getNumber()) {
        output.writeEnum(1, function_);
      }
      if (isSupportPaging_ != false) {
        output.writeBool(2, isSupportPaging_);
      }
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // For example, ROUTES with paging supported costs 2 + 2 = 4 bytes: 0x08 0x02 0x10 0x01.
      if (function_ != Function.INVALID.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, function_);
      }
      if (isSupportPaging_ != false) {
        size += CodedOutputStream
          .computeBoolSize(2, isSupportPaging_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static PagingInformation parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static PagingInformation parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static PagingInformation parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static PagingInformation parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static PagingInformation parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static PagingInformation parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static PagingInformation parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static PagingInformation parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static PagingInformation parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static PagingInformation parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Every builder starts from the frozen default instance and copies it before its first
      // change.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(PagingInformation prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * <pre>
     * 分页信息
     * </pre>
     *
     * Protobuf type {@code info.PagingInformation}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          PagingInformation, Builder> implements
        PagingInformationOrBuilder {
      // Construct using com.melnevel.blelib.bean.DeviceInformation.PagingInformation.newBuilder()
      private Builder() {
        // The builder shares the default instance until the first setter, which copies it through
        // copyOnWrite.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * 分页的类型
       * </pre>
       *
       * <code>.info.PagingInformation.Function function = 1;</code>
       */
      public int getFunctionValue() {
        return instance.getFunctionValue();
      }
      /**
       * <pre>
       * 分页的类型
       * </pre>
       *
       * <code>.info.PagingInformation.Function function = 1;</code>
       */
      public Builder setFunctionValue(int value) {
        copyOnWrite();
        // Unknown numbers are kept as given, and getFunction on the result returns UNRECOGNIZED.
        instance.setFunctionValue(value);
        return this;
      }
      /**
       * <pre>
       * 分页的类型
       * </pre>
       *
       * <code>.info.PagingInformation.Function function = 1;</code>
       */
      public Function getFunction() {
        return instance.getFunction();
      }
      /**
       * <pre>
       * 分页的类型
       * </pre>
       *
       * <code>.info.PagingInformation.Function function = 1;</code>
       */
      public Builder setFunction(Function value) {
        copyOnWrite();
        instance.setFunction(value);
        return this;
      }
      /**
       * <pre>
       * 分页的类型
       * </pre>
       *
       * <code>.info.PagingInformation.Function function = 1;</code>
       */
      public Builder clearFunction() {
        copyOnWrite();
        instance.clearFunction();
        return this;
      }

      /**
       * <pre>
       * 是否支持分页
       * </pre>
       *
       * <code>bool isSupportPaging = 2;</code>
       */
      public boolean getIsSupportPaging() {
        return instance.getIsSupportPaging();
      }
      /**
       * <pre>
       * 是否支持分页
       * </pre>
       *
       * <code>bool isSupportPaging = 2;</code>
       */
      public Builder setIsSupportPaging(boolean value) {
        copyOnWrite();
        instance.setIsSupportPaging(value);
        return this;
      }
      /**
       * <pre>
       * 是否支持分页
       * </pre>
       *
       * <code>bool isSupportPaging = 2;</code>
       */
      public Builder clearIsSupportPaging() {
        copyOnWrite();
        instance.clearIsSupportPaging();
        return this;
      }

    }
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new PagingInformation();
        }
        // A non-null reply reports the message as initialized. No field here is checked.
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // There are no repeated fields, so there is nothing to freeze.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          PagingInformation other = (PagingInformation) arg1;
          // A merge takes other's value only when it is non-zero. Merging a message whose function
          // is INVALID keeps this message's function.
          function_ = visitor.visitInt(function_ != 0, function_,
              other.function_ != 0, other.function_);
          isSupportPaging_ = visitor.visitBoolean(isSupportPaging_ != false, isSupportPaging_,
              other.isSupportPaging_ != false, other.isSupportPaging_);
          if (visitor == MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Other field numbers are skipped and discarded. An end-group tag makes skipField
                // return false, which stops the loop.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint. The raw number is stored without checking it
                // against Function, so unknown values survive being written out again.
                case 8: {
                  int rawValue = input.readEnum();

                  function_ = rawValue;
                  break;
                }
                // Tag 16 is field 2 as a varint. Any non-zero varint reads as true.
                case 16: {

                  isSupportPaging_ = input.readBool();
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled message rides along on the exception and is surfaced to parseFrom
            // callers as InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The stream-merge case above has no return statement, so after parsing, control falls
        // into this case and the call returns DEFAULT_INSTANCE. The parsed values remain in this
        // instance.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // The parser is created at most once. Reads of the volatile PARSER see a fully built
          // instance.
          if (PARSER == null) {    synchronized (PagingInformation.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<PagingInformation>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final PagingInformation DEFAULT_INSTANCE;
    static {
      // This is the shared, frozen instance that all builders start from and that getters compare
      // against.
      DEFAULT_INSTANCE = new PagingInformation();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static PagingInformation getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<PagingInformation> PARSER;

    public static Parser<PagingInformation> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  public interface PagingInformationOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * <code>.info.PagingInformation.Function function = 1;</code>
     */
    int getFunctionValue();
    /**
     * <pre>
     * 分页的类型
     * </pre>
     *
     * <code>.info.PagingInformation.Function function = 1;</code>
     */
    PagingInformation.Function getFunction();

    /**
     * <pre>
     * 是否支持分页
     * </pre>
     *
     * <code>bool isSupportPaging = 2;</code>
     */
    boolean getIsSupportPaging();
  }
  /**
   * <pre>
   * 手册列表
   * </pre>
   *
   * Protobuf type {@code info.MapManual}
   */
  public  static final class MapManual extends
      GeneratedMessageLite<
          MapManual, MapManual.Builder> implements
      MapManualOrBuilder {
    /**
     * manualType starts at 0, which is INVALID, and url starts empty. Neither is written in that
     * state.
     */
    private MapManual() {
      manualType_ = 0;
      url_ = "";
    }
    /**
     * <pre>
     * 导航手册类型
     * </pre>
     *
     * Protobuf enum {@code info.MapManual.ManualType}
     */
    public enum ManualType
        implements Internal.EnumLite {
      /**
       * <pre>
       * 无效
       * </pre>
       *
       * <code>INVALID = 0;</code>
       */
      INVALID(0),
      /**
       * <pre>
       * 解绑定手册
       * </pre>
       *
       * <code>UNBIND = 1;</code>
       */
      UNBIND(1),
      /**
       * <pre>
       * 连接帮助
       * </pre>
       *
       * <code>CONNECT_HELP = 2;</code>
       */
      CONNECT_HELP(2),
      /**
       * This is returned by getManualType for numbers that have no constant. forNumber never
       * returns it.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <pre>
       * 无效
       * </pre>
       *
       * <code>INVALID = 0;</code>
       */
      public static final int INVALID_VALUE = 0;
      /**
       * <pre>
       * 解绑定手册
       * </pre>
       *
       * <code>UNBIND = 1;</code>
       */
      public static final int UNBIND_VALUE = 1;
      /**
       * <pre>
       * 连接帮助
       * </pre>
       *
       * <code>CONNECT_HELP = 2;</code>
       */
      public static final int CONNECT_HELP_VALUE = 2;


      @Override
      public final int getNumber() {
        // UNRECOGNIZED reports -1, and forNumber(-1) gives null.
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static ManualType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Only 0, 1 and 2 map to constants. Other numbers return null.
       */
      public static ManualType forNumber(int value) {
        switch (value) {
          case 0: return INVALID;
          case 1: return UNBIND;
          case 2: return CONNECT_HELP;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<ManualType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          ManualType> internalValueMap =
            new Internal.EnumLiteMap<ManualType>() {
              @Override
              public ManualType findValueByNumber(int number) {
                return ManualType.forNumber(number);
              }
            };


      private final int value;

      private ManualType(int value) {
        this.value = value;
      }

    }

    public static final int MANUALTYPE_FIELD_NUMBER = 1;
    private int manualType_;
    /**
     * <pre>
     * 类型
     * </pre>
     *
     * <code>.info.MapManual.ManualType manualType = 1;</code>
     */
    public int getManualTypeValue() {
      return manualType_;
    }
    /**
     * <pre>
     * 类型
     * </pre>
     *
     * <code>.info.MapManual.ManualType manualType = 1;</code>
     */
    public ManualType getManualType() {
      // The raw number is kept even when it is unknown. getManualTypeValue returns it unchanged.
      ManualType result = ManualType.forNumber(manualType_);
      return result == null ? ManualType.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * 类型
     * </pre>
     *
     * <code>.info.MapManual.ManualType manualType = 1;</code>
     */
    private void setManualTypeValue(int value) {
      // Any int is accepted and written as is. Numbers outside 0 to 2 read back as UNRECOGNIZED.
      manualType_ = value;
    }
    /**
     * <pre>
     * 类型
     * </pre>
     *
     * <code>.info.MapManual.ManualType manualType = 1;</code>
     */
    private void setManualType(ManualType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      // Passing UNRECOGNIZED stores -1.
      manualType_ = value.getNumber();
    }
    /**
     * <pre>
     * 类型
     * </pre>
     *
     * <code>.info.MapManual.ManualType manualType = 1;</code>
     */
    private void clearManualType() {
      
      manualType_ = 0;
    }

    public static final int URL_FIELD_NUMBER = 2;
    private String url_;
    /**
     * <pre>
     * url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    public String getUrl() {
      return url_;
    }
    /**
     * <pre>
     * url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    public ByteString
        getUrlBytes() {
      // A new ByteString is encoded from the string on every call.
      return ByteString.copyFromUtf8(url_);
    }
    /**
     * <pre>
     * url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    private void setUrl(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      url_ = value;
    }
    /**
     * <pre>
     * url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    private void clearUrl() {
      
      // This resets to the default instance's empty url, which writeTo skips.
      url_ = getDefaultInstance().getUrl();
    }
    /**
     * <pre>
     * url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    private void setUrlBytes(
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Non-UTF-8 bytes throw before the url changes, matching the UTF-8 check on parse.
      checkByteStringIsUtf8(value);
      
      url_ = value.toStringUtf8();
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // INVALID is 0 and is not written, so a MapManual with only a url serializes just the url
      // field.
      if (manualType_ != ManualType.INVALID.getNumber()) {
        output.writeEnum(1, manualType_);
      }
      if (!url_.isEmpty()) {
        output.writeString(2, getUrl());
      }
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // For example, UNBIND with a 20-byte url costs 2 bytes for the enum plus 1 tag, 1 length and
      // 20 bytes for the url, 24 in total.
      if (manualType_ != ManualType.INVALID.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, manualType_);
      }
      if (!url_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(2, getUrl());
      }
      // This value is reused on later calls, so the fields must not change once it is set.
      memoizedSerializedSize = size;
      return size;
    }

    public static MapManual parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MapManual parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MapManual parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MapManual parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MapManual parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MapManual parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MapManual parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MapManual parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MapManual parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MapManual parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(MapManual prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * <pre>
     * 手册列表
     * </pre>
     *
     * Protobuf type {@code info.MapManual}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          MapManual, Builder> implements
        MapManualOrBuilder {
      // Construct using com.melnevel.blelib.bean.DeviceInformation.MapManual.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * 类型
       * </pre>
       *
       * <code>.info.MapManual.ManualType manualType = 1;</code>
       */
      public int getManualTypeValue() {
        return instance.getManualTypeValue();
      }
      /**
       * <pre>
       * 类型
       * </pre>
       *
       * <code>.info.MapManual.ManualType manualType = 1;</code>
       */
      public Builder setManualTypeValue(int value) {
        copyOnWrite();
        instance.setManualTypeValue(value);
        return this;
      }
      /**
       * <pre>
       * 类型
       * </pre>
       *
       * <code>.info.MapManual.ManualType manualType = 1;</code>
       */
      public ManualType getManualType() {
        return instance.getManualType();
      }
      /**
       * <pre>
       * 类型
       * </pre>
       *
       * <code>.info.MapManual.ManualType manualType = 1;</code>
       */
      public Builder setManualType(ManualType value) {
        copyOnWrite();
        instance.setManualType(value);
        return this;
      }
      /**
       * <pre>
       * 类型
       * </pre>
       *
       * <code>.info.MapManual.ManualType manualType = 1;</code>
       */
      public Builder clearManualType() {
        copyOnWrite();
        instance.clearManualType();
        return this;
      }

      /**
       * <pre>
       * url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public String getUrl() {
        return instance.getUrl();
      }
      /**
       * <pre>
       * url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public ByteString
          getUrlBytes() {
        return instance.getUrlBytes();
      }
      /**
       * <pre>
       * url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public Builder setUrl(
          String value) {
        copyOnWrite();
        instance.setUrl(value);
        return this;
      }
      /**
       * <pre>
       * url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public Builder clearUrl() {
        copyOnWrite();
        instance.clearUrl();
        return this;
      }
      /**
       * <pre>
       * url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public Builder setUrlBytes(
          ByteString value) {
        copyOnWrite();
        instance.setUrlBytes(value);
        return this;
      }

    }
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MapManual();
        }
        case IS_INITIALIZED: {
          // A non-null reply reports the message as initialized. Nothing here is checked.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          MapManual other = (MapManual) arg1;
          // A merge takes other's manualType only when it is non-zero and other's url only when it
          // is non-empty. Otherwise this message's values stay.
          manualType_ = visitor.visitInt(manualType_ != 0, manualType_,
              other.manualType_ != 0, other.manualType_);
          url_ = visitor.visitString(
              !url_.isEmpty(), url_,
              !other.url_.isEmpty(), other.url_);
          if (visitor == MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  // Unknown fields are skipped and dropped.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint. The number is stored even when ManualType has no
                // constant for it.
                case 8: {
                  int rawValue = input.readEnum();

                  manualType_ = rawValue;
                  break;
                }
                // Tag 18 is field 2 as a length-delimited string. Invalid UTF-8 fails the whole
                // parse.
                case 18: {
                  String s = input.readStringRequireUtf8();

                  url_ = s;
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partial message travels with the exception. parseFrom callers receive it as
            // InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // This is double-checked creation of the parser. The volatile field makes the published
          // parser fully visible to other threads.
          if (PARSER == null) {    synchronized (MapManual.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<MapManual>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final MapManual DEFAULT_INSTANCE;
    static {
      // This is the frozen shared default. Builders start from it, and clearUrl reads its url.
      DEFAULT_INSTANCE = new MapManual();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static MapManual getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<MapManual> PARSER;

    public static Parser<MapManual> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  public interface MapManualOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <pre>
     * 类型
     * </pre>
     *
     * <code>.info.MapManual.ManualType manualType = 1;</code>
     */
    int getManualTypeValue();
    /**
     * <pre>
     * 类型
     * </pre>
     *
     * <code>.info.MapManual.ManualType manualType = 1;</code>
     */
    MapManual.ManualType getManualType();

    /**
     * <pre>
     * url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    String getUrl();
    /**
     * <pre>
     * url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    ByteString
        getUrlBytes();
  }
  /**
   * <pre>
   * 设备图片
   * </pre>
   *
   * Protobuf type {@code info.DeviceImage}
   */
  public  static final class DeviceImage extends
      GeneratedMessageLite<
          DeviceImage, DeviceImage.Builder> implements
      DeviceImageOrBuilder {
    /**
     * imageType starts at INVALID (0) and url starts empty, so a fresh instance serializes to zero
     * bytes.
     */
    private DeviceImage() {
      imageType_ = 0;
      url_ = "";
    }
    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * Protobuf enum {@code info.DeviceImage.ImageType}
     */
    public enum ImageType
        implements Internal.EnumLite {
      /**
       * <pre>
       * 无效的
       * </pre>
       *
       * <code>INVALID = 0;</code>
       */
      INVALID(0),
      /**
       * <pre>
       * 大图
       * </pre>
       *
       * <code>BIG = 1;</code>
       */
      BIG(1),
      /**
       * <pre>
       * 小图
       * </pre>
       *
       * <code>SMALL = 2;</code>
       */
      SMALL(2),
      /**
       * <pre>
       * 页面设置背景图
       * </pre>
       *
       * <code>BACKGROUND_IN_PAGE_SETTING = 3;</code>
       */
      BACKGROUND_IN_PAGE_SETTING(3),
      /**
       * <pre>
       * 升级使用的图片
       * </pre>
       *
       * <code>DFU = 4;</code>
       */
      DFU(4),
      /**
       * <pre>
       * 设备解绑使用的动画
       * </pre>
       *
       * <code>UNBINDING_ANIMATION = 5;</code>
       */
      UNBINDING_ANIMATION(5),
      /**
       * This stands for any imageType number without a constant. Only the getters return it.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <pre>
       * 无效的
       * </pre>
       *
       * <code>INVALID = 0;</code>
       */
      public static final int INVALID_VALUE = 0;
      /**
       * <pre>
       * 大图
       * </pre>
       *
       * <code>BIG = 1;</code>
       */
      public static final int BIG_VALUE = 1;
      /**
       * <pre>
       * 小图
       * </pre>
       *
       * <code>SMALL = 2;</code>
       */
      public static final int SMALL_VALUE = 2;
      /**
       * <pre>
       * 页面设置背景图
       * </pre>
       *
       * <code>BACKGROUND_IN_PAGE_SETTING = 3;</code>
       */
      public static final int BACKGROUND_IN_PAGE_SETTING_VALUE = 3;
      /**
       * <pre>
       * 升级使用的图片
       * </pre>
       *
       * <code>DFU = 4;</code>
       */
      public static final int DFU_VALUE = 4;
      /**
       * <pre>
       * 设备解绑使用的动画
       * </pre>
       *
       * <code>UNBINDING_ANIMATION = 5;</code>
       */
      public static final int UNBINDING_ANIMATION_VALUE = 5;


      @Override
      public final int getNumber() {
        // UNRECOGNIZED reports -1. forNumber(-1) is null.
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static ImageType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Only 0 to 5 have constants. Other numbers return null rather than throwing.
       */
      public static ImageType forNumber(int value) {
        switch (value) {
          case 0: return INVALID;
          case 1: return BIG;
          case 2: return SMALL;
          case 3: return BACKGROUND_IN_PAGE_SETTING;
          case 4: return DFU;
          case 5: return UNBINDING_ANIMATION;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<ImageType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          ImageType> internalValueMap =
            new Internal.EnumLiteMap<ImageType>() {
              @Override
              public ImageType findValueByNumber(int number) {
                return ImageType.forNumber(number);
              }
            };


      private final int value;

      private ImageType(int value) {
        this.value = value;
      }

    }

    public static final int IMAGETYPE_FIELD_NUMBER = 1;
    private int imageType_;
    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * <code>.info.DeviceImage.ImageType imageType = 1;</code>
     */
    public int getImageTypeValue() {
      return imageType_;
    }
    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * <code>.info.DeviceImage.ImageType imageType = 1;</code>
     */
    public ImageType getImageType() {
      // Unknown numbers are reported as UNRECOGNIZED. getImageTypeValue still returns the stored
      // number.
      ImageType result = ImageType.forNumber(imageType_);
      return result == null ? ImageType.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * <code>.info.DeviceImage.ImageType imageType = 1;</code>
     */
    private void setImageTypeValue(int value) {
      // Any int is stored unchecked and written to the wire as given.
      imageType_ = value;
    }
    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * <code>.info.DeviceImage.ImageType imageType = 1;</code>
     */
    private void setImageType(ImageType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      // Passing UNRECOGNIZED stores -1.
      imageType_ = value.getNumber();
    }
    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * <code>.info.DeviceImage.ImageType imageType = 1;</code>
     */
    private void clearImageType() {
      
      imageType_ = 0;
    }

    public static final int URL_FIELD_NUMBER = 2;
    private String url_;
    /**
     * <pre>
     * 图片url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    public String getUrl() {
      return url_;
    }
    /**
     * <pre>
     * 图片url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    public ByteString
        getUrlBytes() {
      // This re-encodes the url on every call and returns a new ByteString each time.
      return ByteString.copyFromUtf8(url_);
    }
    /**
     * <pre>
     * 图片url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    private void setUrl(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      url_ = value;
    }
    /**
     * <pre>
     * 图片url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    private void clearUrl() {
      
      // This resets to the default's empty url, which is not written.
      url_ = getDefaultInstance().getUrl();
    }
    /**
     * <pre>
     * 图片url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    private void setUrlBytes(
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 throws here, and url keeps its previous value.
      checkByteStringIsUtf8(value);
      
      url_ = value.toStringUtf8();
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // INVALID (0) is the wire default and is not written.
      if (imageType_ != ImageType.INVALID.getNumber()) {
        output.writeEnum(1, imageType_);
      }
      if (!url_.isEmpty()) {
        output.writeString(2, getUrl());
      }
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // For example, SMALL with a 10-byte url costs 2 + (1 + 1 + 10) = 14 bytes.
      if (imageType_ != ImageType.INVALID.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, imageType_);
      }
      if (!url_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(2, getUrl());
      }
      // Once stored, this size is returned unchanged by later calls.
      memoizedSerializedSize = size;
      return size;
    }

    public static DeviceImage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static DeviceImage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DeviceImage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static DeviceImage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DeviceImage parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DeviceImage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DeviceImage parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static DeviceImage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DeviceImage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DeviceImage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // The builder starts on the frozen default instance and copies it before the first setter
      // runs.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DeviceImage prototype) {
      // The prototype is merged into a fresh default. Zero or empty fields stay at default, so the
      // result matches the prototype.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * <pre>
     * 设备图片
     * </pre>
     *
     * Protobuf type {@code info.DeviceImage}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          DeviceImage, Builder> implements
        DeviceImageOrBuilder {
      // Construct using com.melnevel.blelib.bean.DeviceInformation.DeviceImage.newBuilder()
      private Builder() {
        // The builder shares the default until its first change, which copies it.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * 图片类型
       * </pre>
       *
       * <code>.info.DeviceImage.ImageType imageType = 1;</code>
       */
      public int getImageTypeValue() {
        return instance.getImageTypeValue();
      }
      /**
       * <pre>
       * 图片类型
       * </pre>
       *
       * <code>.info.DeviceImage.ImageType imageType = 1;</code>
       */
      public Builder setImageTypeValue(int value) {
        copyOnWrite();
        // Any int is accepted, including numbers that ImageType does not define.
        instance.setImageTypeValue(value);
        return this;
      }
      /**
       * <pre>
       * 图片类型
       * </pre>
       *
       * <code>.info.DeviceImage.ImageType imageType = 1;</code>
       */
      public ImageType getImageType() {
        return instance.getImageType();
      }
      /**
       * <pre>
       * 图片类型
       * </pre>
       *
       * <code>.info.DeviceImage.ImageType imageType = 1;</code>
       */
      public Builder setImageType(ImageType value) {
        copyOnWrite();
        // A null value throws after the copy, and the builder's fields stay unchanged.
        instance.setImageType(value);
        return this;
      }
      /**
       * <pre>
       * 图片类型
       * </pre>
       *
       * <code>.info.DeviceImage.ImageType imageType = 1;</code>
       */
      public Builder clearImageType() {
        copyOnWrite();
        instance.clearImageType();
        return this;
      }

      /**
       * <pre>
       * 图片url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public String getUrl() {
        return instance.getUrl();
      }
      /**
       * <pre>
       * 图片url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public ByteString
          getUrlBytes() {
        return instance.getUrlBytes();
      }
      /**
       * <pre>
       * 图片url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public Builder setUrl(
          String value) {
        copyOnWrite();
        instance.setUrl(value);
        return this;
      }
      /**
       * <pre>
       * 图片url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public Builder clearUrl() {
        copyOnWrite();
        instance.clearUrl();
        return this;
      }
      /**
       * <pre>
       * 图片url地址
       * </pre>
       *
       * <code>string url = 2;</code>
       */
      public Builder setUrlBytes(
          ByteString value) {
        copyOnWrite();
        instance.setUrlBytes(value);
        return this;
      }

    }
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new DeviceImage();
        }
        case IS_INITIALIZED: {
          // A non-null reply reports the message as initialized. No field here is checked.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // There are no repeated fields, so there is nothing to freeze.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          DeviceImage other = (DeviceImage) arg1;
          // A merge keeps this message's imageType when other's is 0 and keeps its url when
          // other's is empty.
          imageType_ = visitor.visitInt(imageType_ != 0, imageType_,
              other.imageType_ != 0, other.imageType_);
          url_ = visitor.visitString(
              !url_.isEmpty(), url_,
              !other.url_.isEmpty(), other.url_);
          if (visitor == MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  // Unknown fields are skipped and not kept.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint. The raw number is stored even when ImageType has
                // no constant for it.
                case 8: {
                  int rawValue = input.readEnum();

                  imageType_ = rawValue;
                  break;
                }
                // Tag 18 is field 2 as a length-delimited string, and it must be valid UTF-8.
                case 18: {
                  String s = input.readStringRequireUtf8();

                  url_ = s;
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly parsed message rides along on the exception. parseFrom callers see
            // InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The stream-merge case above ends without a return, so control falls into this case after
        // parsing. The parsed values remain in this instance, and the call returns
        // DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // The parser is created at most once, and publishing it through the volatile field makes
          // it fully visible.
          if (PARSER == null) {    synchronized (DeviceImage.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<DeviceImage>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final DeviceImage DEFAULT_INSTANCE;
    static {
      // This is the frozen shared default that builders start from and that clearUrl reads.
      DEFAULT_INSTANCE = new DeviceImage();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static DeviceImage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<DeviceImage> PARSER;

    public static Parser<DeviceImage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
  public interface DeviceImageOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * <code>.info.DeviceImage.ImageType imageType = 1;</code>
     */
    int getImageTypeValue();
    /**
     * <pre>
     * 图片类型
     * </pre>
     *
     * <code>.info.DeviceImage.ImageType imageType = 1;</code>
     */
    DeviceImage.ImageType getImageType();

    /**
     * <pre>
     * 图片url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    String getUrl();
    /**
     * <pre>
     * 图片url地址
     * </pre>
     *
     * <code>string url = 2;</code>
     */
    ByteString
        getUrlBytes();
  }

}
