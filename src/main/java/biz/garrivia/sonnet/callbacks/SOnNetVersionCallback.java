package biz.garrivia.sonnet.callbacks;

/**
 * Gets the versions a host reports when a client registers with it.
 */
public interface SOnNetVersionCallback {
    void onVersionCheck(int protocolVersion, String romVersion);
}
