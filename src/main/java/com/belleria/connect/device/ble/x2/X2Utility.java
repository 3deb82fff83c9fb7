/*
 * A static facade that lets app code drive an X2 Bluetooth device through X2Service without
 * holding a service reference. Long-running jobs (scan, connect, sync, route and workout upload,
 * language change, shutdown) are packed into an Intent with an action string and extras and
 * delivered to X2Service. Direct device reads and writes instead call the helper from
 * X2Service.getX2Helper, and only while isX2Connected is true; otherwise they return silently. The
 * manufacturer data stored on X2Service by connect is later read back by performDFU, so connect
 * must run before a connected firmware update.
 */
package com.belleria.connect.device.ble.x2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnevel.blelib.bean.Config;
import com.melnevel.blelib.bean.Ins;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.Sensor;
import com.melnevel.blelib.bean.Training;
import com.belleria.connect.R;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.ble.x2.dfu.X2DfuHelper;
import com.belleria.connect.device.ble.x2.dfu.X2DfuProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Every member is static, so the class keeps no state of its own; connection state, listeners and
 * manufacturer data all live in X2Service.
 */
public class X2Utility {
    private static final String TAG = "Tool_X2Utility";

    public static boolean isX2Connected() {
        return X2Service.isX2Connected();
    }

    public static boolean isX2Bonded() {
        return X2Service.isX2Bonded();
    }

    /**
     * Sends the scan request as an Intent, so it reaches the service even when the service is not
     * yet running; there is no connection check here.
     */
    public static void startScan(Context context, int scanTimeMs) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_START_SCAN");
        // Any non-positive time is normalized to -1 before sending. For example, 0 or -500 becomes
        // -1, while 5000 stays 5000.
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_SCAN_TIME_MS", scanTimeMs <= 0 ? -1 : scanTimeMs);
        startService(context, intent);
    }

    public static void stopScan(Context context) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_STOP_SCAN");
        startService(context, intent);
    }

    /**
     * 會將所有相關資源以及此X2 Service去除，
     * 所以必須要全部執行完才能呼叫此方法。
     */
    public static void closeAll(Context context) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_KILL");
        context.startService(intent);
    }

    /**
     * Connects to a device that was already found by a scan, passing both the app's DeviceInfo and
     * the BluetoothDevice as Intent extras.
     */
    public static void connect(Context context, @NonNull DeviceInfo deviceInfo,
                               @NonNull BluetoothDevice device, @NonNull byte[] manufacturerData) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_CONNECT_DEVICE");
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_DEVICE_INFO", deviceInfo);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_BLUETOOTH_DEVICE", device);
        startService(context, intent);

        // The manufacturer bytes are stored statically on X2Service rather than put into the
        // Intent. performDFU later reads them back through X2Service.getManufacturerData, so a DFU
        // on a connected device depends on this call.
        X2Service.setManufacturerData(manufacturerData);
    }

    /**
     * Unlike connect, this sends only the DeviceInfo and no BluetoothDevice or manufacturer data,
     * leaving the service to locate the device under the ACTION_CONNECT_BY_NAME action.
     */
    public static void connectByName(Context context, @NonNull DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_CONNECT_BY_NAME");
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_DEVICE_INFO", deviceInfo);
        startService(context, intent);
    }

    public static void afterLanguageCheck() {
        X2Service.afterLanguageCheck();
    }

    /**
     * Sync is delivered as an Intent action with the DeviceInfo, so it is not gated on
     * isX2Connected here.
     */
    public static void SyncX2(Context context, @NonNull DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_SYNC");
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_DEVICE_INFO", deviceInfo);
        startService(context, intent);
    }

    /**
     * Route uploads share one action and one set of extra keys; only the INTENT_KEY_ROUTE_TYPE
     * string distinguishes this "cnx" upload from uploadRouteXML's "xml". A null routeName is
     * still put as an extra.
     */
    public static void uploadRouteCNX(Context context, File routeFile, long routeFileId, @Nullable String routeName, int routeDistance) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_UPLOAD_ROUTE");
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_FILE", routeFile);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_FILE_ID", routeFileId);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_NAME", routeName);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_DISTANCE", routeDistance);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_TYPE", "cnx");
        startService(context, intent);
    }

    /**
     * Identical to uploadRouteCNX except for the "xml" route type value, so any change to the
     * extra keys must be made in both methods.
     */
    public static void uploadRouteXML(Context context, File routeFile, long routeFileId, @Nullable String routeName, int routeDistance) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_UPLOAD_ROUTE");
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_FILE", routeFile);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_FILE_ID", routeFileId);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_NAME", routeName);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_DISTANCE", routeDistance);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_ROUTE_TYPE", "xml");
        startService(context, intent);
    }

    /**
     * Passes the workout file plus its id, name, period and time as Intent extras under the
     * ACTION_UPLOAD_WORKOUT action; no type extra is sent.
     */
    public static void uploadWorkoutFit(Context context, long workoutFileId, String fitFileName, int period, int time, File workoutFile) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_UPLOAD_WORKOUT");
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_FILE", workoutFile);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_FIT_ID", workoutFileId);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_NAME", fitFileName);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_PERIOD", period);
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_WORKOUT_TIME", time);
        startService(context, intent);
    }

    /**
     * Not guarded by isX2Connected, because scanned devices are available before any connection
     * exists.
     */
    public static ArrayList<BluetoothDevice> getScannedDevices(Context context) {
        return X2Service.getX2Helper(context).getScannedDevices();
    }

    /**
     * Listeners are held by X2Service, so a listener that is registered must also be unregistered
     * through unregisterX2Listener.
     */
    public static void registerX2Listener(X2Service.X2Listener l) {
        X2Service.registerListener(l);
    }

    public static void unregisterX2Listener(X2Service.X2Listener l) {
        X2Service.unregisterListener(l);
    }

    /**
     * This is the first of the direct helper calls. When isX2Connected is false the request is
     * dropped without any error or callback, so callers cannot tell a skipped request from one
     * that is still in flight.
     */
    public static void getFitListFromX2(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readActivityList();
    }

    public static void deleteFitFileFromX2(Context context, long fitId) {
        if (isX2Connected())
            X2Service.getX2Helper(context).deleteActivityFitFile(fitId);
    }

    public static void readPage(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readPage();
    }

    /**
     * The app-side page list is converted to a Config by X2PageUtility.convertToConfig before it
     * is written, and the conversion is skipped entirely when no device is connected.
     */
    public static void writePage(Context context, ArrayList<X2Page> x2PageList) {
        if (isX2Connected())
            X2Service.getX2Helper(context).writePage(X2PageUtility.convertToConfig(x2PageList));
    }

    // Field keys are group * 256 + item
    public static X2PageField getDefaultField() {
        // Per the key rule, 257 is group 1, item 1. It is looked up in SpeedMap, so that map must
        // contain key 257.
        return X2PageField.SpeedMap.get(257);
    }

    /**
     * Returns eight entries in this fixed order: groups 1 and 2 with items 1 and 2, group 3 item
     * 1, group 4 items 1 and 2, and group 5 item 1. For example, 1026 = 4 * 256 + 2.
     */
    public static ArrayList<X2PageField> getDefaultFieldList() {
        ArrayList<X2PageField> fieldList = new ArrayList<>();
        fieldList.add(X2PageField.AllFieldMap.get(257));
        fieldList.add(X2PageField.AllFieldMap.get(258));
        fieldList.add(X2PageField.AllFieldMap.get(513));
        fieldList.add(X2PageField.AllFieldMap.get(514));
        fieldList.add(X2PageField.AllFieldMap.get(769));
        fieldList.add(X2PageField.AllFieldMap.get(1025));
        fieldList.add(X2PageField.AllFieldMap.get(1026));
        fieldList.add(X2PageField.AllFieldMap.get(1281));
        return fieldList;
    }

    /**
     * Builds five fields, one per group 1 to 5, each with item 1. The list order is 257, 513,
     * 1025, 769, 1281, so group 4 comes before group 3 on the page.
     */
    public static X2Page getDefaultPage() {
        ArrayList<X2PageField> fieldList = new ArrayList<>();
        fieldList.add(X2PageField.AllFieldMap.get(257));
        fieldList.add(X2PageField.AllFieldMap.get(513));
        fieldList.add(X2PageField.AllFieldMap.get(1025));
        fieldList.add(X2PageField.AllFieldMap.get(769));
        fieldList.add(X2PageField.AllFieldMap.get(1281));
        // The new page has type DATA_212, the name "New" and 0 as its last constructor argument.
        return new X2Page(fieldList, X2Page.PAGE_TYPE.DATA_212, "New", 0);
    }

    /**
     * Keys are string resource ids, and the LinkedHashMap keeps insertion order, so categories
     * come out as Speed, Cadence, Heart Rate, Power, Distance, Elevation, Timer, More.
     */
    public static LinkedHashMap<Integer, ArrayList<X2PageField> > getFieldList() {
        LinkedHashMap<Integer, ArrayList<X2PageField> > map = new LinkedHashMap<>();
        // Each category gets a fresh ArrayList copy of the map's values, so callers can reorder or
        // trim a list without touching the static field maps.
        map.put(R.string.x2_page_field_list_Speed, new ArrayList<X2PageField>(X2PageField.SpeedMap.values()));
        map.put(R.string.x2_page_field_list_Cadence, new ArrayList<X2PageField>(X2PageField.CadenceMap.values()));
        map.put(R.string.x2_page_field_list_Heart_Rate, new ArrayList<X2PageField>(X2PageField.HeartRateMap.values()));
        map.put(R.string.x2_page_field_list_Power, new ArrayList<X2PageField>(X2PageField.PowerMap.values()));
        map.put(R.string.x2_page_field_list_Distance, new ArrayList<X2PageField>(X2PageField.DistanceMap.values()));
        map.put(R.string.x2_page_field_list_Elevation, new ArrayList<X2PageField>(X2PageField.ElevationMap.values()));
        map.put(R.string.x2_page_field_list_Timer, new ArrayList<X2PageField>(X2PageField.TimerMap.values()));
        map.put(R.string.x2_page_field_list_More, new ArrayList<X2PageField>(X2PageField.MoreMap.values()));
        return map;
    }

    public static void readLanguagePack(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readLanguagePack();
    }

    /**
     * May return null; the value comes straight from X2Service.
     */
    @Nullable
    public static Config.LANGUAGE_TYPE getLanguagePackUploadRequired() {
        return X2Service.getLanguagePackUploadRequired();
    }

    /**
     * Unlike readLanguagePack, setting a language goes through an Intent and is not gated on
     * isX2Connected.
     */
    public static void setLanguagePack(Context context, Config.LANGUAGE_TYPE language_type) {
        Intent intent = new Intent(context, X2Service.class);
        intent.setAction("com.belleria.connect.device.ble.x2.X2Service.ACTION_SET_LANGUAGE");
        intent.putExtra("com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_LANGUAGE_TYPE", language_type);
        startService(context, intent);
    }

    public static void readAlarm(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readAlarmConfig();
    }
    /**
     * Varargs, so several alarm settings can be written in one call; they are passed unchanged to
     * writeAlarmConfig.
     */
    public static void setAlarm(Context context, Config.alarm_params_set_msg... alarmParams) {
        if (isX2Connected())
            X2Service.getX2Helper(context).writeAlarmConfig(alarmParams);
    }

    public static void readSensor(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readSensorList();
    }
    public static void connectSensor(Context context, Sensor.sensor_data_message sensor_data_message) {
        if (isX2Connected())
            X2Service.getX2Helper(context).connectSensor(sensor_data_message);
    }
    public static void deleteSensor(Context context, Sensor.sensor_data_message sensor_data_message) {
        if (isX2Connected())
            X2Service.getX2Helper(context).deleteSensor(sensor_data_message);
    }

    public static void readWorkoutList(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readWorkoutListInformation();
    }
    /**
     * Varargs, letting several workouts be deleted in one helper call.
     */
    public static void deleteWorkout(Context context, Training.training_list_message... training_list_message) {
        if (isX2Connected())
            X2Service.getX2Helper(context).deleteWorkout(training_list_message);
    }

    public static void readRouteList(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readRoutPlanListInformation();
    }
    public static void deleteRoute(Context context, RoutePlan.route_plan_info_message... route_plan_info_messages) {
        if (isX2Connected())
            X2Service.getX2Helper(context).deleteRoutePlanFile(route_plan_info_messages);
    }

    public static void readUnit(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readUnit();
    }
    public static void setUnit(Context context, Config.UNIT_TYPE unitType) {
        if (isX2Connected())
            X2Service.getX2Helper(context).writeUnit(unitType);
    }

    public static void readUserInfo(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readUserInformation();
    }
    public static void setUserInfo(Context context, X2UserInfo userInfo) {
        if (isX2Connected())
            X2Service.getX2Helper(context).writeUserInformation(userInfo);
    }

    /**
     * Every text argument may be null, and all four are forwarded unchanged to the helper.
     */
    public static void sendSmartMessage(Context context, @Nullable String appName, @Nullable String sender, @Nullable String bodyExBoot, @Nullable String time) {
        if (isX2Connected())
            X2Service.getX2Helper(context).sendMessageIncomingNotification(appName, sender, bodyExBoot, time);
    }

    public static void sendSmartPhoneCall(Context context, @Nullable String phoneSign, @Nullable String appName, @Nullable String appTag, @Nullable String phoneNumber) {
        if (isX2Connected())
            X2Service.getX2Helper(context).sendPhoneCallIncomingNotification(phoneSign, appName, appTag, phoneNumber);
    }

    /**
     * Forwards the same call-identifying strings as sendSmartPhoneCall, plus the operation to
     * apply.
     */
    public static void sendPhoneCallOperation(Context context, @Nullable String phoneSign, @Nullable String appName, @Nullable String appTag, @Nullable String phoneNumber, Ins.INS_OPERATE_TYPE insOperateType) {
        if (isX2Connected())
            X2Service.getX2Helper(context).sendPhoneCallOperation(phoneSign, appName, appTag, phoneNumber, insOperateType);
    }

    public static void setSensor(Context context, Sensor.sensor_data_message sensor_data_message) {
        if (isX2Connected())
            X2Service.getX2Helper(context).setSensor(sensor_data_message);
    }

    public static void readFirmwareVersion(Context context) {
        if (isX2Connected())
            X2Service.getX2Helper(context).readFirmwareVersion();
    }

    /**
     * Runs only if a device is connected and filePath names an existing, non-empty regular file;
     * otherwise it returns without notifying either listener.
     */
    public static void performDFU(Context context, @NonNull String filePath, @Nullable X2DfuHelper.Listener listener, @Nullable X2DfuProgressListener x2DfuProgressListener, int scanTimeMs) {
        File firmwareFile = new File(filePath);
        if (isX2Connected() && firmwareFile.exists() && firmwareFile.isFile() && firmwareFile.length() > 0) {
            // The connected device is told to enter DFU mode first. The scan that follows uses
            // scanTimeMs to find it again for the update.
            X2Service.getX2Helper(context).sendEnterDFU();
            // Uses the manufacturer data saved by connect, not data from a fresh scan.
            X2DfuHelper x2DfuHelper = new X2DfuHelper(context, filePath, X2Service.getManufacturerData(), listener, x2DfuProgressListener);
            x2DfuHelper.startScan(scanTimeMs);
        }
    }

    /**
     * Skips the connection check and the enter-DFU command, taking the manufacturer data from the
     * caller instead. This suits a device that is not linked through X2Service. The file checks
     * are the same as in performDFU.
     */
    public static void performDFUWithData(Context context, @NonNull String filePath, @NonNull byte[] manufacturerData, @Nullable X2DfuHelper.Listener listener, @Nullable X2DfuProgressListener x2DfuProgressListener, int scanTimeMs) {
        File firmwareFile = new File(filePath);
        if (firmwareFile.exists() && firmwareFile.isFile() && firmwareFile.length() > 0) {
            X2DfuHelper x2DfuHelper = new X2DfuHelper(context, filePath, manufacturerData, listener, x2DfuProgressListener);
            x2DfuHelper.startScan(scanTimeMs);
        }
    }

    public static File getX2DownloadDirectory(Context context) {
        return X2Service.getDownloadDirectory(context);
    }

    // Walks the advertising records (length, type, data) and returns the manufacturer specific data (type 0xFF)
    public static byte[] getManufacturerData(byte[] scanRecord) {
        // Each record is [length][type][data...], where length counts the type byte plus the data.
        // The result is the data of the first 0xFF record, or null if none is found.
        int length;
        byte type;
        int offset = 0;
        while (offset < scanRecord.length) {
            // Masking with 0xFF reads the length as unsigned, so a byte such as 0xC8 means 200
            // rather than -56.
            length = scanRecord[offset++] & 0xFF;
            // A zero length marks the padding at the end of the record. A length byte in the last
            // position has no type byte after it, so the walk stops in both cases.
            if (length == 0 || offset >= scanRecord.length) {
                break;
            }
            type = scanRecord[offset++];
            // The type is also masked so that manufacturer data (byte -1) compares equal to 255.
            int ff = type & 0xFF;
            if (ff == 0) {
                break;
            }
            if (ff == 255) {
                // Trace for [02,01,06,05,FF,AA,BB,CC,DD]: the first record has type 01 and is
                // skipped, moving offset to 3. The next record has length 5 and type FF, offset
                // becomes 5, and the copy takes 5..9, giving AA BB CC DD. The min clamps a record
                // whose length runs past the array.
                return Arrays.copyOfRange(scanRecord, offset, Math.min(offset + length - 1, scanRecord.length));
            }
            // Offset already sits past the type byte, so only the remaining length - 1 data bytes
            // are skipped.
            offset += (length - 1);
        }
        return null;
    }

    /**
     * All Intent actions except closeAll go through this method.
     */
    private static void startService(Context context, Intent intent) {
        // From API 26 the platform restricts background service starts, so startForegroundService
        // is used. The platform then expects the started service to call startForeground within a
        // short time limit.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
