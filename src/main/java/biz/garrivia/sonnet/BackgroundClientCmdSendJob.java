package biz.garrivia.sonnet;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import biz.garrivia.sonnet.callbacks.SOnNetCallback;

import com.arasthel.asyncjob.AsyncJob;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A job for sending a command
 * to a device on the local network.
 */
public class BackgroundClientCmdSendJob implements AsyncJob.OnBackgroundJob {

    /** The device that we're sending the data to. */
    private SOnNetDevice device;

    /** The sonnet object that is notified of the send progress. */
    private WeakReference<SOnNetClient> sonnetRef;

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
     * @param sonnet The object to notify of the send progress.
     * @param cmd The command to send to the device.
     * @param onSuccess The action to take if the data send succeeds.
     * @param onFailure The action to take if the data send fails.
     */
    public BackgroundClientCmdSendJob(SOnNetDevice device,
                               SOnNetClient sonnet,
                               SOnNetCmd cmd,
                               SOnNetCallback onSuccess,
                               SOnNetCallback onFailure) {
        // Create a weak reference.
        sonnetRef   = new WeakReference<SOnNetClient>(sonnet);

        // Assign the command and device then remember callbacks.
        this.cmd    = cmd;
        this.device = device;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;

        // Create a wake lock.
        PowerManager powerManager = (PowerManager)sonnet.dataReceiver.context.getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off. The sonnet passed
        // in must not be null, since its context is read here.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    }


    @Override
    public void doOnBackground() {
        byte[] data;
        // Created outside the try so the finally block can close it even when connect fails.
        Socket clientSocket = new Socket();
        SOnNetClient sonnet;

        // Acquired before any work; the finally block releases it on every path, so each run holds
        // it once.
        this.wakeLock.acquire();

        Log.d("SOnNetClient", "\nAttempting to send data to a device.");

        sonnet = sonnetRef.get();

        try {
            // Open a connection to the target device.
            clientSocket.connect(
                    new InetSocketAddress(this.device.ipAddress, this.device.servicePort)
            );

            Log.d("SOnNetClient", "Connected, transferring data...");

            // Get a reference to the socket's output stream and start sending data!
            OutputStream out    = clientSocket.getOutputStream();
            int gennedDataAmt   = 0;
            data = this.cmd.genData();

            // The loop runs until genData returns null. The total passed to onDataSending is
            // cumulative: chunks of 1024 and 500 bytes report 1024, then 1524.
            while(data != null) {
                gennedDataAmt += data.length;
                out.write(data);

                sonnet.dataReceiver.dataCallback.onDataSending(gennedDataAmt);

                // Keep generating data.
                data = this.cmd.genData();
            }

            out.flush();
            out.close();

            // Read the weak reference again, since the client may have been collected during the
            // transfer.
            sonnet = sonnetRef.get();
            // Success needs the generated total to equal cmdLen exactly; a short or long total
            // counts as failure. Callbacks fire only while the client is still reachable.
            if(gennedDataAmt == this.cmd.cmdLen) {
                Log.d("SOnNetClient", "Successfully sent data.");

                if(sonnet != null && this.onSuccess != null) {
                    this.onSuccess.call();
                }
            }
            else {
                Log.d("SOnNetClient", "An error occurred while sending data to a device.");

                if(sonnet != null && this.onFailure != null) {
                    this.onFailure.call();
                }
            }
        }
        catch(Exception e) {
            Log.d("SOnNetClient", "An error occurred while sending data to a device.");

            sonnet = sonnetRef.get();
            if(sonnet != null && this.onFailure != null) {
                this.onFailure.call();
            }

            e.printStackTrace();
        } finally {
            try { clientSocket.close(); }
            catch(Exception e) { Log.e("SOnNetClient", "Failed to close data socket."); }

            this.wakeLock.release();
        }
    }
}
