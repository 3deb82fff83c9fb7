/*
 * Builds alarm_params_set_msg messages through the message builder, one alarm type per message.
 * The heart rate, cadence and power factories share generateSensorMsg. The distance, ride time and
 * status-only factories set just the fields they need.
 */
package com.belleria.connect.device.ble.x2.AlarmConfig;

import com.melnevel.blelib.bean.Config;

public class AlarmSetConfig {

    /**
     * Values callers can pass as the status argument of each factory.
     */
    public static int STATUS_ON = 1;
    public static int STATUS_OFF = 0;

    /**
     * Returns null instead of a message when either bound is negative, for example the -1 an unset
     * AlarmReadConfig field holds, so callers must check for null before sending.
     */
    public static Config.alarm_params_set_msg createHRConfig(int min, int max, int status){
        if(min < 0 || max < 0) return null;
        return generateSensorMsg(Config.ALARM_TYPE.ALARM_TYPE_HRM ,min, max, status);
    }

    public static Config.alarm_params_set_msg createCadConfig(int min, int max, int status){
        if(min < 0 || max < 0) return null;
        return generateSensorMsg(Config.ALARM_TYPE.ALARM_TYPE_CAD, min, max, status);
    }

    public static Config.alarm_params_set_msg createPWRConfig(int min, int max, int status){
        if(min < 0 || max < 0) return null;
        return generateSensorMsg(Config.ALARM_TYPE.ALARM_TYPE_PWR, min, max, status);
    }

    /**
     * Unlike the sensor factories, this does no bounds check, so a negative max reaches the
     * builder as given. Only the maximum field is set.
     */
    public static Config.alarm_params_set_msg createDistConfig(int max, int status){
        Config.alarm_params_set_msg.Builder builder = Config.alarm_params_set_msg.newBuilder();
        builder.setAlarmType(Config.ALARM_TYPE.ALARM_TYPE_RIDE_DISTANCE);
        builder.setValueMax(max);
        builder.setStatus(status);
        return builder.build();
    }

    public static Config.alarm_params_set_msg createRideTime(int max, int status){
        Config.alarm_params_set_msg.Builder builder = Config.alarm_params_set_msg.newBuilder();
        builder.setAlarmType(Config.ALARM_TYPE.ALARM_TYPE_RIDE_TIME);
        builder.setValueMax(max);
        builder.setStatus(status);
        return builder.build();
    }

    /**
     * Sets only the type and status and leaves both limits at the builder's defaults, so the
     * message carries no thresholds.
     */
    public static Config.alarm_params_set_msg createStatusConfig(Config.ALARM_TYPE type, int status){
        Config.alarm_params_set_msg.Builder builder = Config.alarm_params_set_msg.newBuilder();
        builder.setAlarmType(type);
        builder.setStatus(status);
        return builder.build();
    }

    /**
     * Each sensor factory calls this only after its negative-bound check. It does not compare the
     * two bounds, so min 150 and max 100 are stored as given.
     */
    private static Config.alarm_params_set_msg generateSensorMsg(Config.ALARM_TYPE type, int min, int max, int status){
        Config.alarm_params_set_msg.Builder builder = Config.alarm_params_set_msg.newBuilder();
        builder.setAlarmType(type);
        builder.setValueMin(min);
        builder.setValueMax(max);
        builder.setStatus(status);
        return builder.build();
    }
}
