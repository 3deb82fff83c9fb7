package biz.garrivia.sonnet;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;

import java.io.InputStream;
import java.net.Socket;

/**
 * For receiving data from devices on the network.
 *
 */
public class BackgroundServerDataJob implements AsyncJob.OnBackgroundJob {
    /** The path to store the data in. */
    private String filePath;

    /** The object that is notified of the received data. */
    private SOnNetHost host;
    /** The socket we need to read from and eventually close. */
    private Socket clientSocket;
    /** The command that we'll use to hold the data. */
    private SOnNetCmd cmd;
    /** This will keep the device awake while we read data. */
    private PowerManager.WakeLock wakeLock;

    /**
     * When created, the job will attempt to read
     * from the specified socket and convert the
     * data to a command.
     *
     * @param host The host that needs to read data.
     * @param socket The socket to read data from.
     * @param filePath Where to store data.
     */
    public BackgroundServerDataJob(SOnNetHost host, Socket socket, String filePath) {
        // Initialize the command that we'll use to hold data.
        this.cmd = new SOnNetCmd(0);

        // Remember the socket, file path, and host object.
        this.clientSocket = socket;
        this.filePath = filePath;
        // The host is held strongly here, unlike the client jobs, so it stays reachable for the
        // whole run.
        this.host = host;

        // Create a wake lock.
        PowerManager powerManager = (PowerManager)host.dataReceiver.context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    }


    @Override
    public void doOnBackground() {
        // Acquired before anything else; the finally block releases it on every path.
        this.wakeLock.acquire();

        InputStream in;
        byte[] buffer;
        long startTime;
        int bytesRead, receivedAmt;
        boolean gotCompleteCommand = false;

        try {
            // Let the user know...
            Log.v("SOnNetHost", "A device is sending data...");

            // Notify the user of this event.
            host.dataReceiver.dataCallback.onDataStart();

            // Get the input stream from the socket then wait for a reply.
            in          = this.clientSocket.getInputStream();
            // fillData gets bytesRead, since a read may fill only part of this 1024-byte buffer.
            buffer      = new byte[1024];
            startTime   = System.currentTimeMillis();
            receivedAmt = 0;

            // Read the available data.
            while(!gotCompleteCommand) {
                // The loop ends only on a complete command or after 5000 ms without data; reads
                // returning zero or less keep it going.
                bytesRead = in.read(buffer);
                if(bytesRead > 0) {
                    receivedAmt += bytesRead;
                    host.dataReceiver.dataCallback.onDataReceiving(receivedAmt);

                    // Keep track of whether or not we've got a full command.
                    gotCompleteCommand = cmd.fillData(
                            buffer,
                            bytesRead,
                            this.filePath
                    );

                    // Resetting here makes the limit an idle timeout, so a sender whose chunks
                    // keep arriving within 5000 ms is not cut off.
                    startTime = System.currentTimeMillis();
                }
                else {
                    // Did we time out?
                    long timeoutMs = System.currentTimeMillis() - startTime;
                    if(timeoutMs > 5000) {
                        System.currentTimeMillis();

                        // Let's stop reading.
                        break;
                    }
                }
            }

            // Close all resources.
            in.close();

            // Inform the client of a new command.
            if(gotCompleteCommand) {
                // After onDataStart, onDataReceived fires only for a complete command; a timeout
                // or error gives the receiver no further callback.
                host.dataReceiver.dataCallback.onDataReceived(this.cmd);
            }

            // Notify the user.
            Log.d("SOnNetHost", "\nSuccessfully received data.\n");
        }
        catch(Exception e) {
            Log.e("SOnNetHost", "An error occurred while trying to receive data.");
            e.printStackTrace();
        } finally {
            try { clientSocket.close(); }
            catch(Exception e) { Log.e("SOnNetHost", "Failed to close data socket."); }

            // Let the device sleep.
            this.wakeLock.release();
        }
    }
}
