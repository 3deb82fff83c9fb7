/*
 * Keeps an X3 device synced in the background by asking X3Service every 30 minutes to sync with
 * the most recently seen X3 device. An ACTION_AUTO_SYNC_X3 intent puts the service in the
 * foreground with a notification, binds X3Service (initializing it once connected) and schedules
 * SyncX3 on a Handler, which then reschedules itself after each run. ACTION_STOP_FOREGROUND, sent
 * by the notification's Stop button, only drops the foreground state; the periodic sync keeps
 * going until onDestroy cancels the runnable and unbinds.
 */
package com.belleria.connect.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belleria.connect.MainActivity;
import com.belleria.connect.R;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.ble.BluetoothHelper;
import com.belleria.connect.device.ble.i3.X3Service;

import java.util.List;

public class AutoSyncService extends Service {
    public static final String ACTION_AUTO_SYNC_X3 = "AutoSyncService.Action.Auto.Sync.X3";

    private static final String TAG = "Tool_AutoSyncService";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, so 30 minutes between runs; the first run also waits this
     * full interval.
     */
    private static final int AUTO_SYNC_INTERVAL = 1000 * 60 * 30;
    private static final int FOREGROUND_NOTIFICATION_ID = 190311;
    public static final String ACTION_STOP_FOREGROUND = "AutoSyncService.Action.Stop.Foreground";

    private static final String NOTIFICATION_CHANNEL_ID = "Belleria";


    private Handler mHandler = null;
    private X3ServiceConn mX3ServiceConn = null;
    /**
     * A non-null value doubles as the "auto sync already started" flag checked in startAutoSyncX3.
     */
    private Runnable mSyncX3 = null;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is driven only by started intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "[onStartCommand]");
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_AUTO_SYNC_X3:
                        setupStartForeground();
                        startAutoSyncX3(this);
                        break;
                    case ACTION_STOP_FOREGROUND:
                        stopForeground();
                        break;
                }
            }
        }

        // With START_STICKY a restarted service receives a null intent, so the sync loop is not
        // rescheduled until a new ACTION_AUTO_SYNC_X3 arrives.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "[onCreate]");
        init();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "[onDestroy]");
        if (mHandler != null) {
            if (mSyncX3 != null) {
                // Removing the pending callback breaks the self-rescheduling loop in SyncX3.run.
                mHandler.removeCallbacks(mSyncX3);
                mSyncX3 = null;
            }

            mHandler = null;
        }

        // The connection is non-null only after a successful bind, because a failed bind resets it
        // to null.
        if (mX3ServiceConn != null) {
            unbindService(mX3ServiceConn);
        }

        super.onDestroy();
    }

    private void init() {
        if (mHandler == null) {
            // A no-argument Handler uses the looper of the creating thread; onCreate runs on the
            // main thread, so SyncX3 runs there too.
            mHandler = new Handler();
        }
    }

    private void setupStartForeground() {
        Log.v(TAG, "[setupStartForeground]");
        Notification.Builder nb = new Notification.Builder(getApplicationContext());

        // Pending intents for opening the app and for the notification's stop button.
        Intent startApp = new Intent(this, MainActivity.class);
        Intent stopForeground = new Intent(this, AutoSyncService.class);
        stopForeground.setAction(AutoSyncService.ACTION_STOP_FOREGROUND);
        // Both pending intents use request code 0, but one targets an activity and the other a
        // service, so they do not replace each other.
        nb.setContentIntent(PendingIntent.getActivity(this, 0, startApp, 0));
        nb.setContentTitle("X3 Service").
                addAction(new Notification.Action(0, "Stop", PendingIntent.getService(this, 0, stopForeground, 0)))
                .setSmallIcon(R.drawable.icn_connect_noticfication_bar);

        // Android O and later require a channel; creating a channel whose id already exists does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Belleria Connect", importance);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            nb.setChannelId(NOTIFICATION_CHANNEL_ID);
        } else {
            // Before O this replaces the "X3 Service" title set above.
            nb.setContentTitle("Belleria Connect");
        }
        Notification foreground = nb.build();
        startForeground(FOREGROUND_NOTIFICATION_ID, foreground);
    }

    private void stopForeground() {
        Log.v(TAG, "[stopForeground]");
        stopForeground(true);
    }

    private void startAutoSyncX3(Context context) {
        Log.v(TAG, "[startAutoSyncX3]");
        if (mSyncX3 == null) {
            if (mX3ServiceConn == null) {
                mX3ServiceConn = new X3ServiceConn();
            }
            Intent bindIntent = new Intent(this, X3Service.class);
            // On failure mSyncX3 stays null, so a later ACTION_AUTO_SYNC_X3 retries the bind.
            if (!bindService(bindIntent, mX3ServiceConn, Context.BIND_AUTO_CREATE)) {
                mX3ServiceConn = null;
                Log.e(TAG, "[startAutoSyncX3]Unable to bind X3Service");
            } else {
                mSyncX3 = new SyncX3(context);
                // The sync is scheduled only after a successful bind, so X3Service has been asked
                // to connect before the first run.
                mHandler.postDelayed(mSyncX3, AUTO_SYNC_INTERVAL);
            }
        } else {
            Log.d(TAG, "[startAutoSyncX3]Auto sync X3 already started.");
        }
    }

    /**
     * Non-static so it can use the outer service's mHandler and mSyncX3 fields.
     */
    private class SyncX3 implements Runnable {
        private Context mContext = null;

        private SyncX3(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // If Bluetooth is off this round is skipped, but the rescheduling below still happens.
            if (BluetoothHelper.BLE_Enabled(AutoSyncService.this)) {
                List<DeviceInfo> deviceList = DataBaseUtils.queryDeviceInfoByType(mContext, MyDevice.Type.X3);
                if (deviceList.size() > 0) {
                    // Pick the device with the most recent status.
                    DeviceInfo targetDevice = deviceList.get(0);
                    // With timestamps 100, 250, 180 the loop picks 250; on a tie the earlier list
                    // entry is kept because the comparison is strict.
                    if (deviceList.size() > 1) {
                        for (DeviceInfo device : deviceList) {
                            if (device.mLastStatusTimestamp > targetDevice.mLastStatusTimestamp) {
                                targetDevice = device;
                            }
                        }
                    }
                    Intent intent = new Intent(AutoSyncService.this, X3Service.class);
                    intent.setAction("X3Service.Action.sync");
                    intent.putExtra("X3Service.Key.Device", targetDevice);
                    // X3Service receives the chosen device as an extra and does the sync itself.
                    startService(intent);
                    Log.d(TAG, "[run@SyncX3]Connecting to " + targetDevice.mName);
                }
            }

            // Reposts the stored field, which onDestroy removes; this keeps the loop running
            // whether or not a device was found.
            mHandler.postDelayed(mSyncX3, AUTO_SYNC_INTERVAL);
        }
    }

    /**
     * Static, so it holds no reference to the enclosing service.
     */
    private static class X3ServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "[onServiceConnected@X3ServiceConn]" + componentName);
            X3Service x3Service = ((X3Service.LocalBinder) iBinder).getService();
            // Called on every connection, including when the system reconnects after X3Service
            // restarts.
            x3Service.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "[onServiceDisconnected@X3ServiceConn]" + componentName);
        }
    }
}
