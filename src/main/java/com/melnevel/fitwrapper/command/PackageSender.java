package com.melnevel.fitwrapper.command;

/**
 * Sends one package of a command to the device.
 */
public interface PackageSender {
    void send(byte[] data);
}
