package com.melnevel.fitwrapper.command;

import com.melnevel.blelib.utils.Command;

/**
 * Asks for the list of activities the device holds.
 */
public class GetHistoriesListCommand extends CommandBase {
    public GetHistoriesListCommand(String path) {
        super(path, Command.Companion.sendReadActivityCommand());
    }
}
