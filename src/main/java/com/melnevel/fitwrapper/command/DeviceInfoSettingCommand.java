package com.melnevel.fitwrapper.command;

import com.melnevel.blelib.bean.DeviceSettings;
import com.melnevel.blelib.utils.Command;

/**
 * Writes user and bike settings to the device.
 */
public class DeviceInfoSettingCommand extends CommandBase {
    public DeviceInfoSettingCommand(String path, DeviceSettings settings) {
        super(path, Command.Companion.sendWriteDeviceInformation(settings));
    }
}
