package biz.garrivia.sonnet.callbacks;

/**
 * Told of each command transfer. Byte counts are the running totals of the transfer; the received
 * object is the SOnNetCmd that arrived.
 */
public interface SOnNetDataCallback {
    void onDataStart();

    void onDataSending(int bytes);

    void onDataReceiving(int bytes);

    void onDataReceived(Object object);
}
