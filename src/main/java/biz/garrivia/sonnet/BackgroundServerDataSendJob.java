package biz.garrivia.sonnet;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import biz.garrivia.sonnet.callbacks.SOnNetCallback;

import com.arasthel.asyncjob.AsyncJob;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A job for sending a command
 * to a device on the local network.
 *
 */
public class BackgroundServerDataSendJob implements AsyncJob.OnBackgroundJob {

    /** The device that we're sending the data to. */
    private SOnNetDevice device;

    /** The host that is notified of the send progress. */
    private SOnNetHost host;

    /** The command to send to the device. */
    private SOnNetCmd cmd;

    /** The action to take if the data send succeeds. */
    private SOnNetCallback onSuccess;

    /** The action to take if the data send fails. */
    private SOnNetCallback onFailure;

    /** This will keep the device awake while sending data. */
    private PowerManager.WakeLock wakeLock;


    /**
     * Constructor.
     *
     * @param device Where we want to send the data.
     * @param host The host to notify of the send progress.
     * @param cmd The command to send to the device.
     * @param onSuccess The action to take if the data send succeeds.
     * @param onFailure The action to take if the data send fails.
     */
    public BackgroundServerDataSendJob(SOnNetDevice device,
                                SOnNetHost host,
                                SOnNetCmd cmd,
                                SOnNetCallback onSuccess,
                                SOnNetCallback onFailure) {

        // Assign the command and device then remember callbacks.
        this.cmd = cmd;
        this.device = device;
        this.host = host;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;

        // Create a wake lock.
        PowerManager powerManager = (PowerManager)host.dataReceiver.context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running during the send. The host must not be null,
        // since its context is read here.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    }


    @Override
    public void doOnBackground() {
        byte[] data;
        // Created before the try so the finally block can close it even if connect throws.
        Socket clientSocket = new Socket();

        this.wakeLock.acquire();

        Log.d("SOnNetHost", "\nAttempting to send data to a device.");

        try {
            // Open a connection to the target device.
            clientSocket.connect(
                    new InetSocketAddress(this.device.ipAddress, this.device.servicePort)
            );

            // Get a reference to the socket's output stream and start sending data!
            OutputStream out    = clientSocket.getOutputStream();
            int gennedDataAmt   = 0;
            // The loop runs until genData returns null. The total sent to onDataSending is
            // cumulative: chunks of 1024 and 500 bytes report 1024, then 1524.
            data = this.cmd.genData();

            while(data != null) {
                gennedDataAmt += data.length;
                out.write(data);

                host.dataReceiver.dataCallback.onDataSending(gennedDataAmt);

                // Keep generating data.
                data = this.cmd.genData();
            }

            out.flush();
            out.close();

            // Success needs exactly cmdLen bytes to have been generated; any other total is a
            // failure. The host is held strongly, so no reachability check is made before the
            // callbacks.
            if(gennedDataAmt == this.cmd.cmdLen) {
                Log.d("SOnNetClient", "Successfully sent data.");

                if(this.onSuccess != null) {
                    this.onSuccess.call();
                }
            }
            else {
                Log.d("SOnNetClient", "An error occurred while sending data to a device.");

                if(this.onFailure != null) {
                    this.onFailure.call();
                }
            }
        }
        catch(Exception e) {
            Log.d("SOnNetHost", "An error occurred while sending data to a device.");

            // Any exception, including a failed connect or write, ends in onFailure; onSuccess is
            // not called on this path.
            if(this.onFailure != null) {
                this.onFailure.call();
            }

            e.printStackTrace();
        } finally {
            try { clientSocket.close(); }
            catch(Exception e) { Log.e("SOnNetHost", "Failed to close data socket."); }

            this.wakeLock.release();
        }
    }
}
