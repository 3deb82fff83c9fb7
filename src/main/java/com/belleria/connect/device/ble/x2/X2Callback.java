/*
 * Receives every event the BLE manager callback interface delivers for a connected device and
 * turns it into logcat output, so the app can trace connection, bonding, transfer, read and write
 * activity. Each override gets the BluetoothDevice plus that event's payload; most write one debug
 * line under TAG with the method name in brackets, the device name and address, and sometimes a
 * result, progress or error value. The class keeps no state apart from its two constants, returns
 * nothing and calls none of its own methods, so callbacks may arrive in any order. Several
 * overrides lower down have empty bodies and drop their events.
 */
package com.belleria.connect.device.ble.x2;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnevel.blelib.CyclingStatus;
import com.melnevel.blelib.IGPBleManagerCallback;
import com.melnevel.blelib.WriteCommand;
import com.melnevel.blelib.bean.BleData;
import com.melnevel.blelib.bean.Common;
import com.melnevel.blelib.bean.Config;
import com.melnevel.blelib.bean.DevStatus;
import com.melnevel.blelib.bean.DeviceSettings;
import com.melnevel.blelib.bean.Factory;
import com.melnevel.blelib.bean.FitDecodeResult;
import com.melnevel.blelib.bean.HistoryActivity;
import com.melnevel.blelib.bean.LanguagePack;
import com.melnevel.blelib.bean.MapData;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.Sensor;
import com.melnevel.blelib.bean.Training;
import com.melnevel.blelib.bean.WiFiData;
import com.melnevel.blelib.utils.ErrorCode;

import java.util.List;

import no.nordicsemi.android.ble.data.Data;

public class X2Callback implements IGPBleManagerCallback {

    /**
     * Every line from this class shares this tag, and each message starts with the bracketed
     * method name, so filtering logcat on the tag and then searching for a bracket isolates one
     * event type.
     */
    private static final String TAG = "Tool_X2Callback";
    /**
     * A compile-time constant checked only in onRoutePlanFileProgress, onReadDeviceInformation and
     * onReadRssi; setting it to false silences just those three, while every other override keeps
     * logging.
     */
    private static final boolean LOG = true;

    @Override
    public void onDeviceConnecting(@NonNull BluetoothDevice device) {
        // getName() can return null, for example when the name is not cached; string concatenation
        // then prints "null" instead of throwing, and the same holds for every message in this
        // class.
        Log.d(TAG, "[onDeviceConnecting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    /**
     * Connecting, connected, disconnecting and disconnected all log the same two fields, so the
     * order of these lines in logcat is the only record of the sequence in which the library
     * delivered them.
     */
    @Override
    public void onDeviceConnected(@NonNull BluetoothDevice device) {
        // Only name and address are printed; no connection state is stored here, so nothing else
        // in the class can tell whether a device is currently connected.
        Log.d(TAG, "[onDeviceConnected]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
        Log.d(TAG, "[onDeviceDisconnecting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
        Log.d(TAG, "[onDeviceDisconnected]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    /**
     * The bonding-required, bonded and failed events carry no value beyond the device, so the
     * bracketed method name alone tells these three apart in the log.
     */
    @Override
    public void onBondingRequired(@NonNull BluetoothDevice device) {
        Log.d(TAG, "[onBondingRequired]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onBonded(@NonNull BluetoothDevice device) {
        Log.d(TAG, "[onBonded]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onBondingFailed(@NonNull BluetoothDevice device) {
        Log.d(TAG, "[onBondingFailed]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {
        // Prints both the message and the numeric code, unlike onTransmissionError, which drops
        // its code.
        Log.d(TAG, "[onError]Device name: " + device.getName() + ", address: " + device.getAddress() + ", error: " + message + ", code: " + errorCode);
    }

    @Override
    public void onConnectSensorResult(@NonNull BluetoothDevice device, boolean isConnected) {
        // The boolean is printed as "true" or "false" under the label "result"; nothing branches
        // on it.
        Log.d(TAG, "[onConnectSensorResult]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isConnected);
    }

    @Override
    public void onDelSensorResult(@NonNull BluetoothDevice device, boolean isLocation) {
        // The isLocation flag is what appears under "result" here.
        Log.d(TAG, "[onDelSensorResult]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isLocation);
    }

    @Override
    public void onExitSensorPageResult(@NonNull BluetoothDevice device, boolean exist) {
        // The exist flag is logged under the generic "result" label like the other sensor
        // outcomes.
        Log.d(TAG, "[onExitSensorPageResult]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + exist);
    }

    @Override
    public void onDeleteActivityFitFile(@NonNull BluetoothDevice device, boolean isDelete) {
        // Delete outcomes for the FIT file, language pack and workout arrive as booleans; the
        // route plan delete, two methods down, arrives as a byte.
        Log.d(TAG, "[onDeleteActivityFitFile]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isDelete);
    }

    @Override
    public void onDeleteLanguagePack(@NonNull BluetoothDevice device, boolean isDelete) {
        Log.d(TAG, "[onDeleteLanguagePack]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isDelete);
    }

    @Override
    public void onDeleteRoutePlanFile(@NonNull BluetoothDevice device, byte isDelete) {
        // A byte is concatenated as a signed decimal: 1 prints "1", while (byte) 0x80 prints
        // "-128". Read the logged value with that sign in mind.
        Log.d(TAG, "[onDeleteRoutePlanFile]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isDelete);
    }

    @Override
    public void onDeleteWorkout(@NonNull BluetoothDevice device, boolean isDelete) {
        // The boolean outcome is logged once; no retry or follow-up happens here.
        Log.d(TAG, "[onDeleteWorkout]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isDelete);
    }

    @Override
    public void onServicesDiscovered(@NonNull BluetoothDevice device, boolean canUse) {
        // canUse is only logged; a false value does not disconnect the device or raise an error
        // from this class.
        Log.d(TAG, "[onServicesDiscovered]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + canUse);
    }

    @Override
    public void onFirmwareUpdateStatus(@NonNull BluetoothDevice device, byte status) {
        // The status byte is received but left out of the message, so logcat shows only that an
        // update-status event happened.
        Log.d(TAG, "[onFirmwareUpdateStatus]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onFirmwareUpdateProgress(@NonNull BluetoothDevice device, int progress) {
        // Progress is printed exactly as the library passes it, with no scaling or clamping.
        Log.d(TAG, "[onFirmwareUpdateProgress]Device name: " + device.getName() + ", address: " + device.getAddress() + ", progress: " + progress);
    }

    @Override
    public void onSendBondingStatus(@NonNull BluetoothDevice device, boolean status) {
        // The bonding status boolean is printed under "status" rather than "result".
        Log.d(TAG, "[onSendBondingStatus]Device name: " + device.getName() + ", address: " + device.getAddress() + ", status: " + status);
    }

    @Override
    public void onSetLanguagePack(@NonNull BluetoothDevice device, boolean result) {
        // Setting and adding a language pack report separate boolean outcomes, each logged on its
        // own line.
        Log.d(TAG, "[onSetLanguagePack]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onAddLanguagePack(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onAddLanguagePack]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onSetSensorResult(@NonNull BluetoothDevice device, boolean result) {
        // The sensor-set outcome is logged and discarded.
        Log.d(TAG, "[onSetSensorResult]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onSendRoutePlanFileStatus(@NonNull BluetoothDevice device, byte status) {
        // The status byte is printed as a signed decimal under the label "byte".
        Log.d(TAG, "[onSendRoutePlanFileStatus]Device name: " + device.getName() + ", address: " + device.getAddress() + ", byte: " + status);
    }

    @Override
    public void onRoutePlanFileProgress(@NonNull BluetoothDevice device, long sentSize, long fileSize) {
        // Runs only while LOG is true. sentSize appears under "id" and fileSize under "progress";
        // for sentSize 512 and fileSize 2048 the line ends "id: 512, progress: 2048". No ratio is
        // computed.
        if (LOG) {
            Log.d(TAG, "[onRoutePlanFileProgress]Device name: " + device.getName() + ", address: " + device.getAddress() + ", id: " + sentSize + ", progress: " + fileSize);
        }
    }

    @Override
    public void onSendRoutePlanFileComplete(@NonNull BluetoothDevice device, long routePlanID, @NonNull String routePlanName, boolean status) {
        // routePlanName is printed under the "fileType" label, and status under "result".
        Log.d(TAG, "[onSendRoutePlanFileComplete]Device name: " + device.getName() + ", address: " + device.getAddress() + ", id: " + routePlanID + ", fileType: " + routePlanName + ", result: " + status);
    }

    @Override
    public void onReadRoutePlanListInformation(@NonNull BluetoothDevice device, @NonNull Common.file_list_get_message routePlanInfo) {
        // The route-plan list message is not read; only the device identity is logged.
        Log.d(TAG, "[onReadRoutePlanListInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onEnterDFU(@NonNull BluetoothDevice device, byte data) {
        // The data byte passed with this event is not logged.
        Log.d(TAG, "[onEnterDFU]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    //region ==========   Things of Read callback   ==========

    @Override
    public void onReadDeviceInformation(@NonNull BluetoothDevice device, @NonNull DeviceSettings hardwareInformation) {
        // Guarded by LOG like the other two high-frequency messages; the DeviceSettings payload is
        // never read.
        if (LOG) {
            Log.d(TAG, "[onReadDeviceInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
        }
    }

    @Override
    public void onReadDeviceStatus(@NonNull BluetoothDevice device, @NonNull DevStatus.dev_status_msg devStatus) {
        // The device-status message is accepted and ignored apart from this line.
        Log.d(TAG, "[onReadDeviceStatus]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadWorkoutModuleInformation(@NonNull BluetoothDevice device, @NonNull Training.training_message message) {
        // The workout module message is not inspected.
        Log.d(TAG, "[onReadWorkoutModuleInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadPage(@NonNull BluetoothDevice device, @NonNull List<Config.page_msg> pages, @NonNull Config.cur_page_status_msg curPageStatus) {
        // Neither the page list nor the current page status is read, so an empty list logs the
        // same line as a full one.
        Log.d(TAG, "[onReadPage]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadActivityListInformation(@NonNull BluetoothDevice device, @NonNull Common.file_list_get_message activityInformation) {
        // The activity list message is not inspected here; per-activity detail is logged by
        // onReadActivityReceived.
        Log.d(TAG, "[onReadActivityListInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadUnit(@NonNull BluetoothDevice device, @NonNull List<Config.unit_msg> units) {
        // The unit list contents are not logged.
        Log.d(TAG, "[onReadUnit]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadUserInformation(@NonNull BluetoothDevice device, @NonNull Config.user_data_msg userInformation) {
        // User data is not printed; only the device identity is logged.
        Log.d(TAG, "[onReadUserInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadLanguagePackList(@NonNull BluetoothDevice device, @NonNull LanguagePack.language_pack_msg languagePack) {
        // The list callback and the information callback receive the same message type; only the
        // bracketed name distinguishes them in logcat.
        Log.d(TAG, "[onReadLanguagePackList]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadLanguagePack(@NonNull BluetoothDevice device, @NonNull Config.language_msg language) {
        Log.d(TAG, "[onReadLanguagePack]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadLanguagePackInformation(@NonNull BluetoothDevice device, @NonNull LanguagePack.language_pack_msg languagePack) {
        Log.d(TAG, "[onReadLanguagePackInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadSensorList(@NonNull BluetoothDevice device, @NonNull List<Sensor.sensor_data_message> sensorsDataMessage) {
        // The sensor list is not iterated, so its size does not appear in the log.
        Log.d(TAG, "[onReadSensorList]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadActivityFitFileComplete(@NonNull BluetoothDevice device, long activityID, @NonNull byte[] activityFit, FitDecodeResult activityMsgAndFileLength) {
        // activityFit.length is the raw byte count received, and getFileLength() is the length the
        // decode result reports; printing both lets the two be compared. The decode result is
        // dereferenced without a null check, so callers must pass a non-null value.
        Log.d(TAG, "[onReadActivityFitFileComplete]Device name: " + device.getName() + ", address: " + device.getAddress() + ", byte size: " + activityFit.length + ", fit size: " + activityMsgAndFileLength.getFileLength());
    }

    @Override
    public void onReadActivityFitFileProgress(@NonNull BluetoothDevice device, long activityID, int progress) {
        // Logs the activity id and progress but, unlike its neighbours, not the address.
        Log.d(TAG, "[onReadActivityFitFileProgress]Device name: " + device.getName() + ", id: " + activityID + ", received: " + progress);
    }

    @Override
    public void onReadActivityFitFileError(@NonNull BluetoothDevice device, long activityID, @NonNull ErrorCode.CyclingDataError errorCode) {
        // The error code is appended in its string form; the activity id is not included.
        Log.d(TAG, "[onReadActivityFitFileError]Device name: " + device.getName() + ", address: " + device.getAddress() + ", error: " + errorCode);
    }

    @Override
    public void onReadActivityReceived(@NonNull BluetoothDevice device, @NonNull List<? extends HistoryActivity> activities) {
        // The size is logged first, so an empty list yields only this line showing size 0.
        Log.d(TAG, "[onReadActivityReceived]Device name: " + device.getName() + ", address: " + device.getAddress() + ", size: " + activities.size());
        // One extra line per activity follows, in list order, reading the public fields directly.
        for (HistoryActivity activity : activities) {
            Log.d(TAG, "[onReadActivityReceived]dateTime: " + activity.dateTime +
                    ", displayTime: " + activity.displayTime +
                    ", localTime: " + activity.localTime +
                    ", size: " + activity.size +
                    ", timeOffset: " + activity.timeOffset);
        }
    }

    @Override
    public void onRequestEphemerisInformation(@NonNull BluetoothDevice device) {
        // The request is only logged; nothing is sent back to the device from here.
        Log.d(TAG, "[onRequestEphemerisInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    /**
     * Left empty, so this event leaves no trace in logcat, unlike the ephemeris request above.
     */
    @Override
    public void onRequestEnvironmentInformation(@NonNull BluetoothDevice device) {

    }

    /**
     * The payload type is written fully qualified because android.util.Log is imported under the
     * simple name Log.
     */
    @Override
    public void onReadLog(@NonNull BluetoothDevice device, @NonNull com.melnevel.blelib.bean.Log.log_msg logMessage) {
        Log.d(TAG, "[onReadLog]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadLogNumber(@NonNull BluetoothDevice device, @NonNull com.melnevel.blelib.bean.Log.log_msg logMessage) {
        // The log-number event receives the same message type as onReadLog; its contents are not
        // printed.
        Log.d(TAG, "[onReadLogNumber]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadWorkoutListInformation(@NonNull BluetoothDevice device, @NonNull Common.file_list_get_message workoutInformation) {
        // The workout list message is not inspected.
        Log.d(TAG, "[onReadWorkoutListInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadWorkoutListByRange(@NonNull BluetoothDevice device, @NonNull Training.training_message workoutInformation) {
        // The range result is ignored apart from this line.
        Log.d(TAG, "[onReadWorkoutListByRange]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadSerialNumber(@NonNull BluetoothDevice device, @NonNull String serialNumber) {
        // The serial number string is printed in full as received.
        Log.d(TAG, "[onReadSerialNumber]Device name: " + device.getName() + ", address: " + device.getAddress() + ", sn: " + serialNumber);
    }

    @Override
    public void onReadBondingInformation(@NonNull BluetoothDevice device, @NonNull BleData bondingMessage) {
        Log.d(TAG, "[onReadBondingInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
        // Both getters must return non-null before the detail line runs, because intValue()
        // unboxes the status and would throw a NullPointerException on null.
        if ((bondingMessage.getStatus() != null) && (bondingMessage.getMemberID() != null)) {
            // intValue() unboxes the status so it prints as a plain integer next to the member id.
            Log.d(TAG, "[onReadBondingInformation]status: " + bondingMessage.getStatus().intValue() + ", memberID: " + bondingMessage.getMemberID());
        } else {
            // The only warning-level message in the class, logged when either field is missing.
            Log.w(TAG, "[onReadBondingInformation]Unable to read bleData.");
        }
    }

    @Override
    public void onReadRoutePlanList(@NonNull BluetoothDevice device, @NonNull RoutePlan.route_plan_data_msg routePlanInfo) {
        // The route plan data message is not read.
        Log.d(TAG, "[onReadRoutePlanList]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadRssi(@NonNull BluetoothDevice device, int rssi) {
        // Gated by LOG; the RSSI value is printed as the library reports it.
        if (LOG) {
            Log.d(TAG, "[onReadRssi]Device name: " + device.getName() + ", address: " + device.getAddress() + ", rssi: " + rssi);
        }
    }

    @Override
    public void onReadPageInformation(@NonNull BluetoothDevice device, @NonNull Config.cur_page_status_msg curPageStatus) {
        // Only the current page status event is logged; its message is not read.
        Log.d(TAG, "[onReadPageInformation]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadAlarmConfig(@NonNull BluetoothDevice device, @NonNull List<Config.alarm_msg> alarmConfig) {
        // The alarm, lap and automatic-setting readers each receive a list that is never iterated.
        Log.d(TAG, "[onReadAlarmConfig]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadLapConfig(@NonNull BluetoothDevice device, @NonNull List<Config.lap_msg> lapConfig) {
        Log.d(TAG, "[onReadLapConfig]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadAutomaticSetting(@NonNull BluetoothDevice device, @NonNull List<Config.auto_set_msg> autoSet) {
        Log.d(TAG, "[onReadAutomaticSetting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadBackgroundLightSetting(@NonNull BluetoothDevice device, @NonNull Config.config_msg configMsg) {
        // The display, GPS, power and sound readers all take a config message, and none of them
        // reads it.
        Log.d(TAG, "[onReadBackgroundLightSetting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadDisplayColorSetting(@NonNull BluetoothDevice device, @NonNull Config.config_msg configMsg) {
        Log.d(TAG, "[onReadDisplayColorSetting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadFactoryDebugMessage(@NonNull BluetoothDevice device, @NonNull Factory.factory_msg factoryMsg) {
        // The factory debug message is not printed.
        Log.d(TAG, "[onReadFactoryDebugMessage]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadGPSSetting(@NonNull BluetoothDevice device, @NonNull Config.config_msg configMsg) {
        Log.d(TAG, "[onReadGPSSetting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadKeySetting(@NonNull BluetoothDevice device, @NonNull List<Config.key_set_msg> keySet) {
        // The key settings list is not inspected.
        Log.d(TAG, "[onReadKeySetting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadPowerSetting(@NonNull BluetoothDevice device, @NonNull Config.config_msg configMsg) {
        Log.d(TAG, "[onReadPowerSetting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onReadSoundSetting(@NonNull BluetoothDevice device, @NonNull Config.config_msg configMsg) {
        Log.d(TAG, "[onReadSoundSetting]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    //endregion

    //region ==========   Things of Write callback   ==========

    @Override
    public void onWriteDeviceInformation(@NonNull BluetoothDevice device, boolean result) {
        // Each write acknowledgement below logs its boolean under "result", so a failed write
        // shows up as "result: false".
        Log.d(TAG, "[onWriteDeviceInformation]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWritePage(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWritePage]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteUnit(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteUnit]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteUserInformation(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteUserInformation]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteSerialNumber(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteSerialNumber]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteAlarmConfig(@NonNull BluetoothDevice device, boolean result) {
        // Unlike its siblings, this line leaves out the result boolean, so a failed alarm write
        // looks the same as a successful one in logcat.
        Log.d(TAG, "[onWriteAlarmConfig]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onWriteLapConfig(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteLapConfig]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteAutomaticSetting(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteAutomaticSetting]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteBackgroundLightSetting(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteBackgroundLightSetting]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteDisplayColorSetting(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteDisplayColorSetting]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteGPSSetting(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteGPSSetting]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteKeySetting(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteKeySetting]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWritePowerSetting(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWritePowerSetting]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onWriteSoundSetting(@NonNull BluetoothDevice device, boolean result) {
        Log.d(TAG, "[onWriteSoundSetting]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + result);
    }

    @Override
    public void onSimulateFitFile(@NonNull BluetoothDevice device, boolean structureCorrect) {
        // The structureCorrect flag is printed under "result".
        Log.d(TAG, "[onSimulateFitFile]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + structureCorrect);
    }

    @Override
    public void onSendMessageIncomingNotification(@NonNull BluetoothDevice device, boolean isSuccess) {
        // The outcomes of message and call notifications are logged separately, one line each.
        Log.d(TAG, "[onSendMessageIncomingNotification]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isSuccess);
    }

    @Override
    public void onSendPhoneCallIncomingNotification(@NonNull BluetoothDevice device, boolean isSuccess) {
        Log.d(TAG, "[onSendPhoneCallIncomingNotification]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isSuccess);
    }

    @Override
    public void onSetControlCommand(@NonNull BluetoothDevice device, boolean isSuccess) {
        // The control-command outcome is logged and discarded.
        Log.d(TAG, "[onSetControlCommand]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + isSuccess);
    }

    //endregion

    @Override
    public void onSendUseWorkout(@NonNull BluetoothDevice device, boolean status) {
        // The workout-use status boolean is logged under "result".
        Log.d(TAG, "[onSendUseWorkout]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + status);
    }

    @Override
    public void onStartNotificationReceived(@NonNull BluetoothDevice device, boolean currentStatus) {
        // currentStatus is printed under "result"; no state is kept here.
        Log.d(TAG, "[onStartNotificationReceived]Device name: " + device.getName() + ", address: " + device.getAddress() + ", result: " + currentStatus);
    }

    @Override
    public void onDeviceReady(@NonNull BluetoothDevice device) {
        // Readiness is only logged; nothing is triggered here.
        Log.d(TAG, "[onDeviceReady]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onSendCommandTimeOut(@Nullable BluetoothDevice device, @NonNull WriteCommand command) {
        // The device parameter is @Nullable only here, so this is the single override that checks
        // it before calling getName(); the WriteCommand is never logged.
        if (device != null) {
            Log.d(TAG, "[onSendCommandTimeOut]Device name: " + device.getName() + ", address: " + device.getAddress());
        } else {
            // Without a device there is no name or address to print, so only this fixed line is
            // written.
            Log.d(TAG, "[onSendCommandTimeOut]Device is null.");
        }
    }

    @Override
    public void onTimeOut(@NonNull BluetoothDevice device) {
        // The timeout event carries no extra detail beyond the device.
        Log.d(TAG, "[onTimeOut]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onInvalidDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        // The invalid Data is not dumped, so its bytes are not visible in the log.
        Log.d(TAG, "[onInvalidDataReceived]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onTransmissionError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {
        // Only the message is printed; errorCode is received but dropped, unlike in onError.
        Log.d(TAG, "[onTransmissionError]Device name: " + device.getName() + ", address: " + device.getAddress() + ", error: " + message);
    }

    @Override
    public void onCancelBondingStatus(@NonNull BluetoothDevice device, boolean cancel) {
        // The cancel flag is not included in the message.
        Log.d(TAG, "[onCancelBondingStatus]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onLinkLossOccurred(@NonNull BluetoothDevice device) {
        Log.d(TAG, "[onLinkLossOccurred]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onBondingRequest(@NonNull BluetoothDevice device, boolean accept) {
        // The accept flag is not logged.
        Log.d(TAG, "[onBondingRequest]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onParsingPBException(@NonNull BluetoothDevice device, @NonNull String data) {
        // The exception text arrives as a string and is printed under "error".
        Log.d(TAG, "[onParsingPBException]Device name: " + device.getName() + ", address: " + device.getAddress() + ", error: " + data);
    }

    @Override
    public void onPhoneCallReject(@NonNull BluetoothDevice device) {
        Log.d(TAG, "[onPhoneCallReject]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onUARTDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {
        // Outgoing UART data is noted, but its bytes are not printed.
        Log.d(TAG, "[onUARTDataSent]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    /**
     * Left empty, so incoming UART traffic is discarded without a log line.
     */
    @Override
    public void onUARTDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
    }

    /**
     * The device-name string is dropped.
     */
    @Override
    public void onDeviceNameDataReceived(@NonNull BluetoothDevice device, @NonNull String data) {
    }

    /**
     * The written-name acknowledgement is ignored.
     */
    @Override
    public void onWriteDeviceNameReceived(@NonNull BluetoothDevice device, @NonNull String name) {
    }

    @Override
    public void onDeviceVersionDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        // The Data payload is not decoded; only the event is noted, as in the firmware and
        // hardware callbacks below.
        Log.d(TAG, "[onDeviceVersionDataReceived]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onFirmwareVersionDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        Log.d(TAG, "[onFirmwareVersionDataReceived]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    @Override
    public void onHardwareVersionDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        Log.d(TAG, "[onHardwareVersionDataReceived]Device name: " + device.getName() + ", address: " + device.getAddress());
    }

    /**
     * Unlike the device, firmware and hardware version callbacks, this one is empty and logs
     * nothing.
     */
    @Override
    public void onSoftwareVersionDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
    }

    /**
     * The manufacturer id and name callbacks, both read and write, are empty.
     */
    @Override
    public void onManufacturerIDReceived(@NonNull BluetoothDevice device, @NonNull String data) {
    }

    @Override
    public void onWriteManufacturerIDReceived(@NonNull BluetoothDevice device, boolean isSuccess) {
    }

    @Override
    public void onManufacturerNameDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
    }

    @Override
    public void onWriteManufacturerNameReceived(@NonNull BluetoothDevice device, boolean isSuccess) {
    }

    /**
     * Both battery callbacks are empty, so neither battery data nor voltage reaches the log.
     */
    @Override
    public void onBatteryDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
    }

    @Override
    public void onBatteryOnVoltReceived(@NonNull BluetoothDevice device, int volts) {
    }

    /**
     * Cycling status changes are discarded.
     */
    @Override
    public void onCyclingStatusChange(@NonNull BluetoothDevice device, @NonNull CyclingStatus cyclingStatus) {
    }

    /**
     * The not-supported event is ignored and produces no log line.
     */
    @Override
    public void onDeviceNotSupported(@NonNull BluetoothDevice device) {
    }

    /**
     * Both flags, isSuccess and isEnable, are discarded.
     */
    @Override
    public void onChannelEnable(@NonNull BluetoothDevice device, boolean isSuccess, boolean isEnable) {
    }

    /**
     * Every map callback from here through onMapListReceived has an empty body; map byte codes and
     * MapData lists are dropped.
     */
    @Override
    public void onMapDeleteReceived(@NonNull BluetoothDevice device, byte byteValue) {
    }

    @Override
    public void onMapDownloadReceived(@NonNull BluetoothDevice device, @NonNull List<MapData> maps) {
    }

    @Override
    public void onMapDownloadStatus(@NonNull BluetoothDevice device, byte byteValue) {
    }

    @Override
    public void onMapProgressReceived(@NonNull BluetoothDevice device, @NonNull List<MapData> maps) {
    }

    @Override
    public void onMapUpdateReceived(@NonNull BluetoothDevice device, @NonNull List<MapData> maps) {
    }

    @Override
    public void onMapUpdateError(@NonNull BluetoothDevice device, byte byteValue) {
    }

    @Override
    public void onMapUpdateStatus(@NonNull BluetoothDevice device, byte byteValue) {
    }

    @Override
    public void onMapListReceived(@NonNull BluetoothDevice device, @NonNull List<MapData> maps) {
    }

    /**
     * The read, write, add and delete bike callbacks are all empty.
     */
    @Override
    public void onReadBikeInformation(@NonNull BluetoothDevice device, @NonNull List<Config.bike_msg> bikes) {
    }

    @Override
    public void onWriteBikeInformation(@NonNull BluetoothDevice device, boolean writeStatus) {
    }

    @Override
    public void onAddBikeInformation(@NonNull BluetoothDevice device, boolean addStatus) {
    }

    @Override
    public void onDeleteBikeInformation(@NonNull BluetoothDevice device, boolean deleteStatus) {
    }

    /**
     * The WiFi status, auto-status, list and set callbacks are all empty.
     */
    @Override
    public void onReadWiFiStatus(@NonNull BluetoothDevice device, boolean status) {
    }

    @Override
    public void onReadWiFiAutoStatus(@NonNull BluetoothDevice device, boolean status) {
    }

    @Override
    public void onReadWiFiList(@NonNull BluetoothDevice device, @NonNull List<WiFiData> data) {
    }

    @Override
    public void onSetWiFiStatus(@NonNull BluetoothDevice device, boolean isSuccess) {
    }

    @Override
    public void onSetWiFiAutoStatus(@NonNull BluetoothDevice device, boolean isSuccess) {
    }

    /**
     * The download-URL write outcome is ignored.
     */
    @Override
    public void onWriteLanguagePackDownloadUrl(@NonNull BluetoothDevice device, boolean isSuccess) {
    }

    /**
     * The connection result byte is discarded.
     */
    @Override
    public void onConnectWiFiResult(@NonNull BluetoothDevice device, byte byteValue) {
    }

    /**
     * Real-time tracking bytes and their length are discarded.
     */
    @Override
    public void onRealTimeTrackingDataReceived(@NonNull BluetoothDevice device, long trackDataLength, @NonNull byte[] trackingData) {
    }

    /**
     * The end-of-track FIT data and the long value are discarded.
     */
    @Override
    public void onRealTimeTrackEnd(@NonNull BluetoothDevice device, long byteValue, @NonNull byte[] fitData) {
    }

    /**
     * Crank rpm and time values are dropped.
     */
    @Override
    public void onCrankDataChanged(@NonNull BluetoothDevice device, float rpm, float time) {
    }

    /**
     * Distance, speed and time are dropped.
     */
    @Override
    public void onDistanceChanged(@NonNull BluetoothDevice device, float distance, float speed, float time) {
    }

    @Override
    public void onHeartRateMeasurementReceived(BluetoothDevice device, int bpm, Boolean aBoolean, Integer integer, List<Integer> list) {
        // device carries no @NonNull here but is still dereferenced, so callers must pass a
        // non-null device. Only bpm is printed; the Boolean, Integer and list arguments are
        // ignored.
        Log.d(TAG, "[onHeartRateMeasurementReceived]Device name: " + device.getName() + ", address: " + device.getAddress() + ", BPM(?): " + bpm);
    }

    /**
     * The team information result is ignored.
     */
    @Override
    public void onSendTeamInformation(@NonNull BluetoothDevice device, boolean readStatus) {
    }

    /**
     * The island map delete byte is discarded.
     */
    @Override
    public void onAllMapInSpecifiedIslandDeleteReceived(@NonNull BluetoothDevice device, byte byteValue) {
    }

    /**
     * Ephemeris completion produces no log line.
     */
    @Override
    public void onSendEphemerisComplete(@NonNull BluetoothDevice device) {
    }

    /**
     * The rotation setting outcome is discarded.
     */
    @Override
    public void onConfigMapRotation(@NonNull BluetoothDevice device, boolean isSuccess) {
    }
}
