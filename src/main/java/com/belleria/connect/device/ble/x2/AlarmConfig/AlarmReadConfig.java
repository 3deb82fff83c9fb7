/*
 * Holds the alarm thresholds and on/off states read back from a device, filled by parser from the
 * first message of a list. Each sensor alarm keeps a minimum, a maximum and a status, while
 * distance and ride time keep a single limit and a status.
 */
package com.belleria.connect.device.ble.x2.AlarmConfig;

import com.melnevel.blelib.bean.Config;

import java.util.List;

public class AlarmReadConfig {

    public int heartRateMin;
    public int heartRateMax;
    public int hearRateStatus;
    public int cadenceMin;
    public int cadenceMax;
    public int cadenceStatus;
    public int powerMin;
    public int powerMax;
    public int powerStatus;
    public int distanceM;
    public int distanceStatus;
    public int rideTimeS;
    public int rideTimeStatus;

    /**
     * Every field starts at -1, so a field whose alarm type never appears in the parsed message
     * stays -1 and can be told apart from a reported value.
     */
    public AlarmReadConfig(){
        heartRateMin = -1;
        heartRateMax = -1;
        hearRateStatus = -1;

        cadenceMin = -1;
        cadenceMax = -1;
        cadenceStatus = -1;

        powerMin = -1;
        powerMax = -1;
        powerStatus = -1;

        distanceM = -1;
        distanceStatus = -1;

        rideTimeS = -1;
        rideTimeStatus = -1;
    }

    /**
     * Only the first message in msgList is read, and an empty list makes get(0) throw. Entries of
     * other alarm types are skipped. When a type repeats, the later entry overwrites the earlier
     * one.
     */
    public void parser(List<Config.alarm_msg> msgList){
        Config.alarm_msg alarmMsg = msgList.get(0);
        List<Config.alarm_params_set_msg> setMsgList = alarmMsg.getSetMsgList();
        for (Config.alarm_params_set_msg msg : setMsgList) {
            switch (msg.getAlarmType()) {
                case ALARM_TYPE_HRM:
                    heartRateMin = msg.getValueMin();
                    heartRateMax = msg.getValueMax();
                    hearRateStatus = msg.getStatus();
                    break;
                case ALARM_TYPE_CAD:
                    cadenceMin = msg.getValueMin();
                    cadenceMax = msg.getValueMax();
                    cadenceStatus = msg.getStatus();
                    break;
                case ALARM_TYPE_PWR:
                    powerMin = msg.getValueMin();
                    powerMax = msg.getValueMax();
                    powerStatus = msg.getStatus();
                    break;
                // Distance and ride time take only the message's maximum value as their limit, and
                // any minimum it carries is ignored.
                case ALARM_TYPE_RIDE_DISTANCE:
                    distanceM = msg.getValueMax();
                    distanceStatus = msg.getStatus();
                    break;
                case ALARM_TYPE_RIDE_TIME:
                    rideTimeS = msg.getValueMax();
                    rideTimeStatus = msg.getStatus();
                    break;
            }
        }
    }

}
