package com.melnevel.fitwrapper.command;

import com.melnevel.blelib.utils.Command;

import java.util.List;

/**
 * Asks for the FIT files of the activities with the given local timestamps.
 */
public class GetMultipleFitsCommand extends CommandBase {
    public GetMultipleFitsCommand(String path, List<Long> localTimes) {
        super(path, Command.Companion.sendReadActivityFitFile(toArray(localTimes)));
    }

    private static long[] toArray(List<Long> localTimes) {
        long[] ids = new long[localTimes.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = localTimes.get(i);
        return ids;
    }
}
