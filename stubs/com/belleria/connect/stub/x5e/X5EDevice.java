// Stand-in for the X5E cycling computer on WiFi (a device, which can't be had here). It runs in
// the app's process on this machine: it announces itself for pairing and answers the pairing
// request the way WiFiPairClient expects, and it serves its tracks and takes routes through the
// tree's own host side (SportHost over sonnet, stored by HostProvider, which the manifest
// declares under SportNetConsts.HOST_AUTHORITY). Start it on a thread with a Looper.
package com.belleria.connect.stub.x5e;

import android.content.Context;
import android.util.Log;

import biz.garrivia.sportnetlib.HostProviderUtils;
import biz.garrivia.sportnetlib.HostRouteIn;
import biz.garrivia.sportnetlib.HostTrackOut;
import biz.garrivia.sportnetlib.SportHost;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class X5EDevice {
    private static final String TAG = "X5EStandIn";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The pairing port and announcement interval the app listens with (WiFiPairConstant). */
    public static final int PAIR_PORT = 62800;
    public static final int ANNOUNCE_INTERVAL_MS = 500;
    /** Same setting WiFiPairClient listens on; the local broadcast address unless set. */
    public static final String PAIR_ADDRESS_SETTING = "connect.wifi.pair.address";

    /** Answer to a phone when the device is paired with another one. */
    public static final String ANSWER_PAIRED_ELSEWHERE = "PAIRED";
    /** Answer to a request without a phone id. */
    public static final String ANSWER_BAD_REQUEST = "ERROR";
    public static final String ANSWER_OK = "OK";

    private final Context mContext;
    private final String mName;
    private final String mUniqueID;
    private final String mRomVersion;
    private volatile String mPairedID;
    private volatile String mPairedName;

    private volatile boolean mRunning = false;
    private DatagramSocket mAnnounceSocket;
    private ServerSocket mPairServer;
    private SportHost mHost;

    public X5EDevice(Context context, String name, String uniqueID, String romVersion) {
        mContext = context;
        mName = name;
        mUniqueID = uniqueID;
        mRomVersion = romVersion;
    }

    /** Marks the device as already paired with another phone. */
    public void setPairedID(String pairedID) {
        mPairedID = pairedID;
    }

    public String getPairedID() {
        return mPairedID;
    }

    public String getPairedName() {
        return mPairedName;
    }

    /** Starts pairing announcements and the sync host. Call on a thread with a Looper. */
    public void start() throws IOException {
        mRunning = true;
        mPairServer = new ServerSocket();
        mPairServer.setReuseAddress(true);
        mPairServer.bind(new InetSocketAddress(PAIR_PORT));
        mAnnounceSocket = new DatagramSocket();
        mAnnounceSocket.setBroadcast(true);
        new Thread(this::announce, "x5e-announce").start();
        new Thread(this::servePairing, "x5e-pair").start();

        mHost = new SportHost();
        mHost.setup(mContext, null, mRomVersion, mUniqueID);
        mHost.start();
    }

    public void stop() {
        mRunning = false;
        if (mAnnounceSocket != null) {
            mAnnounceSocket.close();
        }
        try {
            if (mPairServer != null) {
                mPairServer.close();
            }
        } catch (IOException e) {
        }
        if (mHost != null) {
            mHost.close();
        }
    }

    private void announce() {
        while (mRunning) {
            try {
                JSONObject message = new JSONObject()
                        .put("name", mName)
                        .put("uniqueID", mUniqueID)
                        .put("pairedID", mPairedID == null ? JSONObject.NULL : mPairedID);
                byte[] data = message.toString().getBytes(UTF_8);
                InetAddress to = InetAddress.getByName(System.getProperty(PAIR_ADDRESS_SETTING, "255.255.255.255"));
                mAnnounceSocket.send(new DatagramPacket(data, data.length, to, PAIR_PORT));
                Thread.sleep(ANNOUNCE_INTERVAL_MS);
            } catch (Exception e) {
                if (mRunning) {
                    Log.e(TAG, "announce: " + e);
                }
                return;
            }
        }
    }

    private void servePairing() {
        while (mRunning) {
            try (Socket socket = mPairServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
                String line = in.readLine();
                String answer = answerPairing(line);
                OutputStream out = socket.getOutputStream();
                out.write((answer + "\n").getBytes(UTF_8));
                out.flush();
            } catch (Exception e) {
                if (mRunning) {
                    Log.e(TAG, "pairing: " + e);
                }
            }
        }
    }

    private String answerPairing(String line) {
        try {
            JSONObject request = new JSONObject(line);
            String phoneID = request.optString("uniqueID", null);
            if (phoneID == null) {
                return ANSWER_BAD_REQUEST;
            }
            if (mPairedID != null && !mPairedID.equals(phoneID)) {
                return ANSWER_PAIRED_ELSEWHERE;
            }
            mPairedID = phoneID;
            mPairedName = request.optString("name", null);
            return ANSWER_OK;
        } catch (Exception e) {
            return ANSWER_BAD_REQUEST;
        }
    }

    private File storage() {
        File dir = new File(mContext.getExternalFilesDir(null), "x5e_stand_in" + File.separator + mUniqueID);
        dir.mkdirs();
        return dir;
    }

    /** Records a ride: the file is kept in the device's storage and offered to the phone. */
    public HostTrackOut addTrack(File file, long timestamp) throws IOException {
        File kept = new File(storage(), file.getName());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(kept)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        HostTrackOut track = new HostTrackOut();
        track.timestamp = timestamp;
        track.type = HostTrackOut.TYPE_BIKE_TRACK;
        track.filepath = kept.getAbsolutePath();
        track.size = (int) kept.length();
        HostProviderUtils.Factory.get(mContext).insertTrackOut(track);
        return track;
    }

    /** The routes the device has received. */
    public ArrayList<HostRouteIn> getRoutes() {
        return HostProviderUtils.Factory.get(mContext).getRouteInByTime(0);
    }
}
