package com.melnevel.fitwrapper.command;

/**
 * What a command asks the device for; the reply is read according to it.
 */
public enum CommandType {
    getHistoryList,
    getDeviceInfo,
    getMultiActivities,
    setDeviceInfo
}
