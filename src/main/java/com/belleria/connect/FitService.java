package com.belleria.connect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.belleria.connect.common.Constant;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.wifi.WiFiUtility;
import com.belleria.connect.record.FitParser;
import com.belleria.connect.record.RecordData;
import com.belleria.connect.training.trainingpeaks.TPDownloadFinishedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background worker. Started with an action by MainActivity (connectivity), FitReceiver
 * (a device has downloaded new FIT files), the route and training screens (downloads, deletes); bound
 * by RecordFragment (parse new files now) and PlanFragment (TrainingPeaks download listener).
 * <p>
 * Work runs one job at a time on a worker thread; results go out as broadcasts:
 * {@link #BROADCAST_ACTION} when records changed, "network_status" after a connectivity check,
 * {@link Constant#ACTION_DOWNLOADED_NEW_ROUTE} and {@link Constant#ACTION_DOWNLOADED_NEW_TRAINING}
 * after downloads.
 */
public class FitService extends Service {
    private static final String TAG = "FitService";

    /** Sent whenever new records were stored; MyConnectFragment and RecordFragment reload on it. */
    public static final String BROADCAST_ACTION = "com.eten.connect.action.FITSERVICE";

    public static final String ACTION_BLE_NEW_FILE = "BLEService.New.File.Downloaded";
    public static final String ACTION_WIFI_NEW_FILE = "WiFiService.New.File.Downloaded";
    public static final String ACTION_X3_NEW_FILE = "X3Service.New.File.Downloaded";
    public static final String ACTION_X2_NEW_FILE = "com.belleria.connect.device.ble.x2.X2Service.ACTION_NEW_FILE_DOWNLOADED";
    /** FitReceiver forwards BLE and Wi-Fi device names under this one key. */
    public static final String KEY_BLE_DEVICE_NAME = "BLEService.Key.DeviceName";
    public static final String KEY_X3_DEVICE_NAME = "X3Service.Key.DeviceName";
    public static final String KEY_X2_DEVICE_NAME = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_DEVICE_NAME";

    public static final String ACTION_DOWNLOAD_ROUTE = "DONWLOAD_ROUTE";
    public static final String ACTION_DOWNLOAD_PLAN = "DONWLOAD_PLAN";
    public static final String ACTION_PLAN_TO_DB = "PLANTODB";
    public static final String ACTION_DELETE_PLAN = "DELETEPLAN";
    public static final String ACTION_DOWNLOAD_TP_FILE = "DONWLOAD_TP_FILE";

    public static final String ACTION_NETWORK_STATUS = "network_status";
    public static final String KEY_NETWORK_STATUS = "network_status";

    /** Folder status: nothing to do. */
    public static final int FOLDER_IDLE = 0;
    /** Folder status: new files are being parsed. */
    public static final int FOLDER_BUSY = 1;
    /** Folder status: a parse has been asked for and not started yet. */
    public static final int FOLDER_REQUESTED = 2;

    private final IBinder mBinder = new LocalBinder();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /** Listeners are told on the main thread, since they update views. */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile int mFolderStatus = FOLDER_IDLE;
    /** Download messages received since the last parse: files that wait to become records. */
    private volatile int mDataUpMessenger = 0;
    /** A bound screen asked to be told when the running parse ends. */
    private volatile boolean mReceiver = false;
    private TPDownloadFinishedListener mDownloadFinished;

    public class LocalBinder extends Binder {
        public FitService getService() {
            return FitService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent == null) ? null : intent.getAction();
        Log.d(TAG, "onStartCommand: " + action);
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_BLE_NEW_FILE:
            case ACTION_WIFI_NEW_FILE:
            case ACTION_X3_NEW_FILE:
            case ACTION_X2_NEW_FILE:
                mDataUpMessenger++;
                if (mFolderStatus == FOLDER_IDLE) {
                    mFolderStatus = FOLDER_REQUESTED;
                    dataUpNewFile(-1);
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                mWorker.execute(this::onConnectivityChanged);
                break;
            case ACTION_DOWNLOAD_ROUTE:
                mWorker.execute(() -> downloadRoute(intent));
                break;
            case ACTION_DOWNLOAD_PLAN:
            case ACTION_PLAN_TO_DB:
                mWorker.execute(() -> downloadPlan(intent));
                break;
            case ACTION_DELETE_PLAN:
                mWorker.execute(() -> deletePlan(intent));
                break;
            case ACTION_DOWNLOAD_TP_FILE:
                mWorker.execute(this::downloadTPFiles);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    public int getDataUpMessenger() {
        return mDataUpMessenger;
    }

    public int getFolderStatus_INT() {
        return mFolderStatus;
    }

    public void setFolderStatus_INT(int status) {
        mFolderStatus = status;
    }

    public void setReceiver(boolean receiver) {
        mReceiver = receiver;
    }

    /**
     * Turns the new FIT files in the devices' download folders into records.
     *
     * @param index -1 for every new file
     */
    public void dataUpNewFile(int index) {
        mWorker.execute(() -> {
            mFolderStatus = FOLDER_BUSY;
            int stored = parseNewFitFiles(index);
            mDataUpMessenger = 0;
            mFolderStatus = FOLDER_IDLE;
            if (stored > 0 || mReceiver) {
                mReceiver = false;
                sendBroadcast(new Intent(BROADCAST_ACTION));
            }
        });
    }

    public void setDownloadFinished(TPDownloadFinishedListener listener) {
        mDownloadFinished = listener;
    }

    public void unRegisterDownloadFinished() {
        mDownloadFinished = null;
    }

    /**
     * Makes sure the Strava access token in the "PartyDetail" preferences is still valid before a
     * caller reads {@link Constant#Strava_Token}. Runs on the caller's thread.
     */
    public static synchronized void checkStravaToken() {
        SharedPreferences prefs = MainApplication.mContext.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE);
        String refreshToken = prefs.getString(Constant.Strava_RefreshToken, null);
        // Strava's expires_at: seconds since 1970.
        long expiresAt = prefs.getLong(Constant.Strava_Expires_at, 0);
        if (refreshToken == null || expiresAt * 1000 > System.currentTimeMillis()) {
            return;
        }
        refreshStravaToken(prefs, refreshToken);
    }

    /**
     * Connectivity changed: tells the screens (PlanFragment fetches plans when online), then, when
     * online, the uploads to third parties run.
     */
    private void onConnectivityChanged() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        Intent status = new Intent(ACTION_NETWORK_STATUS);
        status.putExtra(KEY_NETWORK_STATUS, online);
        sendBroadcast(status);
        if (online) {
            uploadToThirdParties();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The jobs below are finished by the issues that own them; each is called from the dispatch
    // above with what its callers send.
    // ---------------------------------------------------------------------------------------------

    /**
     * Parses the new .fit files of the BLE, Wi-Fi, X3 and X2 download folders with
     * record.FitParser and stores them with DataBaseUtils.insertRecord. A file already stored
     * (same data path) is skipped; a file that can't be read as a ride is left where it is.
     *
     * @return the number of records stored
     */
    private int parseNewFitFiles(int index) {
        int stored = 0;
        for (File folder : getDownloadFolders(this)) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (!file.isFile() || !file.getName().toLowerCase().endsWith(".fit")) {
                    continue;
                }
                if (DataBaseUtils.queryRecordByDataPath(this, file.getPath()) != null) {
                    continue;
                }
                if (saveFitRecord(this, file)) {
                    stored++;
                }
            }
        }
        return stored;
    }

    /**
     * The folders the devices download their FIT files into. They are the folders of
     * BLEUtility.Files, X3Service and X2Service.getDownloadDirectory, named here as those classes
     * name them while they are not yet in the build; the Wi-Fi one is WiFiUtility's own.
     */
    static List<File> getDownloadFolders(Context context) {
        List<File> folders = new ArrayList<>();
        folders.add(new File(context.getExternalFilesDir(null), "ble" + File.separator + "downloaded"));
        folders.add(WiFiUtility.Files.getDownloadDirectory(context));
        folders.add(new File(context.getExternalFilesDir(null), "x3" + File.separator + "downloaded"));
        folders.add(new File(context.getExternalFilesDir(null), "x2" + File.separator + "downloaded"));
        return folders;
    }

    /**
     * One FIT file becomes one record: FitParser reads it, the record keeps the file as its data
     * path, and DataBaseUtils stores it unless a record with the same start time exists. The
     * lifetime distance (prefs "FIT_DATAUP_SIGN", "DB_TOTAL_DISTANCE", metres) grows by its
     * distance.
     *
     * @return true when a new record was stored
     */
    public static synchronized boolean saveFitRecord(Context context, File file) {
        FitParser parser = new FitParser();
        RecordData recordData;
        try {
            if (!parser.parse(file.getPath())) {
                return false;
            }
            recordData = parser.convertToRecordData();
        } catch (RuntimeException e) {
            Log.e(TAG, "FIT file not readable: " + file.getPath(), e);
            return false;
        }
        if (recordData == null || recordData.startTime == null) {
            return false;
        }
        recordData.dataPath = file.getPath();
        if (DataBaseUtils.searchRecord(context, recordData)
                || DataBaseUtils.insertRecord(context, recordData) == -1) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("FIT_DATAUP_SIGN", Context.MODE_PRIVATE);
        float total = Float.valueOf(prefs.getString("DB_TOTAL_DISTANCE", "0.0"));
        if (recordData.distance > 0) {
            total += recordData.distance;
        }
        prefs.edit().putString("DB_TOTAL_DISTANCE", String.valueOf(total)).apply();
        return true;
    }

    /**
     * Settings issue: auto upload of new records to the third parties whose PartyData is set to
     * auto upload, writing their sync logs.
     */
    private void uploadToThirdParties() {
    }

    /**
     * Routes issue: download the route of extra "route" (MyRoute), store it and broadcast
     * {@link Constant#ACTION_DOWNLOADED_NEW_ROUTE} with "isdownloaded" and "route".
     */
    private void downloadRoute(Intent intent) {
    }

    /**
     * Training issue: fetch the plan of extra "Introduction" (DONWLOAD_PLAN: vendor plan, PLANTODB:
     * TrainingPeaks plan), store it and broadcast {@link Constant#ACTION_DOWNLOADED_NEW_TRAINING}
     * with "isdownloaded" and "plan".
     */
    private void downloadPlan(Intent intent) {
    }

    /**
     * Training issue: delete the plan of extra "plan" with its topics from the database.
     */
    private void deletePlan(Intent intent) {
    }

    /**
     * Training issue: download the TrainingPeaks courses into the course cache folder, then tell
     * the listener. Until then nothing is downloaded, which the listener hears as a failure.
     */
    private void downloadTPFiles() {
        mMainHandler.post(() -> {
            if (mDownloadFinished != null) {
                mDownloadFinished.onUpdateFailed();
            }
        });
    }

    /**
     * Settings issue: exchange the refresh token for a new access token with Strava's OAuth server
     * and store the answer in the "PartyDetail" preferences.
     */
    private static void refreshStravaToken(SharedPreferences prefs, String refreshToken) {
    }
}
