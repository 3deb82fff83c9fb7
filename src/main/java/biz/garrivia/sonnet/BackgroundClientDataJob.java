package biz.garrivia.sonnet;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;

/**
 * For receiving data from devices on the network.
 */
public class BackgroundClientDataJob implements AsyncJob.OnBackgroundJob {
    /** The path to store the data in. */
    private String filePath;

    /** The object that is notified of the received data. */
    private WeakReference<SOnNetClient> sonnetRef;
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
     * @param sonnet The sonnet object that needs to read data.
     * @param socket The socket to read data from.
     * @param filePath Where to store data.
     */
    public BackgroundClientDataJob(SOnNetClient sonnet, Socket socket, String filePath) {
        // Initialize the command that we'll use to hold data.
        this.cmd = new SOnNetCmd(0);

        // Assign the file path.
        this.filePath = filePath;

        // Create a weak reference to the sonnet object and assign the socket.
        this.sonnetRef = new WeakReference<SOnNetClient>(sonnet);
        // The job owns this socket from here on and closes it when the run ends, whatever the
        // outcome.
        this.clientSocket = socket;

        // Create a wake lock.
        PowerManager powerManager = (PowerManager)sonnet.dataReceiver.context.getSystemService(Context.POWER_SERVICE);
        // The partial lock keeps the CPU running while reading; it is released in the finally
        // block on every path.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    }


    @Override
    public void doOnBackground() {
        SOnNetClient sonnet;
        InputStream in;
        byte[] buffer;
        long startTime;
        int bytesRead, receivedAmt;
        boolean gotCompleteCommand = false;

        this.wakeLock.acquire();

        try {
            // Let the user know...
            Log.v("SOnNetClient", "A device is sending data...");

            // Notify the user of this event.
            sonnet = sonnetRef.get();
            sonnet.dataReceiver.dataCallback.onDataStart();

            // Get the input stream from the socket then wait for a reply.
            in          = this.clientSocket.getInputStream();
            // fillData receives bytesRead rather than the buffer length, since a read may fill
            // only part of these 1024 bytes.
            buffer      = new byte[1024];
            startTime   = System.currentTimeMillis();
            receivedAmt = 0;

            // Read the available data.
            while(!gotCompleteCommand) {
                // The loop ends only on a complete command or the idle timeout below; a read that
                // returns zero or less keeps it going.
                bytesRead = in.read(buffer);
                if(bytesRead > 0) {
                    receivedAmt += bytesRead;
                    sonnet.dataReceiver.dataCallback.onDataReceiving(receivedAmt);

                    // Keep track of whether or not we've got a full command.
                    gotCompleteCommand = cmd.fillData(
                            buffer,
                            bytesRead,
                            this.filePath
                    );

                    // Restart the idle clock after each chunk, so the 2500 ms limit measures
                    // silence since the last data, not total transfer time.
                    startTime = System.currentTimeMillis();
                }
                else {
                    // Did we time out?
                    if(System.currentTimeMillis() - startTime > 2500) {
                        // Let's stop reading.
                        break;
                    }
                }
            }

            // Close all resources.
            in.close();

            // Notify the user.
            Log.d("SOnNetClient", "\nSuccessfully received data.\n");
        }
        catch(Exception e) {
            Log.e("SOnNetClient", "An error occurred while trying to receive data.");
            e.printStackTrace();
        } finally {
            try { clientSocket.close(); }
            catch(Exception e) { Log.e("SOnNetClient", "Failed to close data socket."); }

            // Return the command.
            sonnet = sonnetRef.get();
            if(sonnet != null) {
                // The receiver always gets a callback while the client is reachable, even after an
                // error or timeout. An incomplete transfer is reported as a fresh empty
                // SOnNetCmd(0) rather than the partly filled one.
                if(!gotCompleteCommand) {
                    this.cmd = new SOnNetCmd(0);
                    sonnet.dataReceiver.dataCallback.onDataReceived(this.cmd);
                } else {
                    sonnet.dataReceiver.dataCallback.onDataReceived(this.cmd);
                }
            }

            // Let the device sleep.
            this.wakeLock.release();
        }
    }
}
