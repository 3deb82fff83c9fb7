package com.melnevel.fitwrapper.command;

import android.util.Log;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * A command to the device is a small FIT file (built by com.melnevel.blelib.utils.Command). It is
 * also written to the given path, and sent in packages.
 */
public abstract class CommandBase {
    private static final String TAG = "CommandBase";

    private final byte[] commandData;

    protected CommandBase(String path, byte[] commandData) {
        this.commandData = commandData;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(commandData);
        } catch (Exception e) {
            Log.e(TAG, "write " + path + ": " + e);
        }
    }

    public byte[] getCommandData() {
        return commandData;
    }

    /**
     * Hands data to the sender in packages of at most packageSize bytes, in order.
     */
    public void splitPackageSend(byte[] data, int packageSize, PackageSender sender) {
        for (int start = 0; start < data.length; start += packageSize) {
            sender.send(Arrays.copyOfRange(data, start, Math.min(data.length, start + packageSize)));
        }
    }
}
