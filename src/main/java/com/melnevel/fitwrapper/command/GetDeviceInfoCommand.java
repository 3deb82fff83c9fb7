package com.melnevel.fitwrapper.command;

import com.melnevel.blelib.utils.Command;

/**
 * Asks for the device information (serial number, versions, user and bike settings).
 */
public class GetDeviceInfoCommand extends CommandBase {
    public GetDeviceInfoCommand(String path) {
        super(path, Command.Companion.sendReadDeviceInformation());
    }
}
