package biz.garrivia.sonnet.callbacks;

import biz.garrivia.sonnet.SOnNetDevice;

/**
 * An action taken with a device, e.g. a client that has just registered with the host.
 */
public interface SOnNetDeviceCallback {
    void call(SOnNetDevice device);
}
