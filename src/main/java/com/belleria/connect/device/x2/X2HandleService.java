/*
 * Acts as a bound Android service between app screens and the X2 device helper X2Utility. Screens
 * call its public methods, and those methods forward read and write requests to X2Utility. Device
 * replies come back through mX2Listener, which caches pages, alarms and sensors in instance lists
 * and relays each event to every registered X2ServiceListener. Page edits change the cached page
 * list and then write the whole list to the device, so readPage must have filled the cache first.
 * Route and workout uploads first build a CNX or FIT file in a background task, and upload it only
 * while X2Utility.isX2Bonded() holds.
 */
package com.belleria.connect.device.x2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnevel.blelib.bean.Config;
import com.melnevel.blelib.bean.Config.LANGUAGE_TYPE;
import com.melnevel.blelib.bean.Config.UNIT_TYPE;
import com.melnevel.blelib.bean.Config.alarm_params_set_msg;
import com.melnevel.blelib.bean.Config.language_msg;
import com.melnevel.blelib.bean.RoutePlan.route_plan_info_message;
import com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE;
import com.melnevel.blelib.bean.Sensor.sensor_data_message;
import com.melnevel.blelib.bean.Training.training_list_message;
import com.belleria.connect.R;
import com.belleria.connect.common.ConnectCacheData;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.Plan;
import com.belleria.connect.device.ble.x2.AlarmConfig.AlarmReadConfig;
import com.belleria.connect.device.ble.x2.AlarmConfig.AlarmSetConfig;
import com.belleria.connect.device.ble.x2.X2Page;
import com.belleria.connect.device.ble.x2.X2PageField;
import com.belleria.connect.device.ble.x2.X2Service;
import com.belleria.connect.device.ble.x2.X2UserInfo;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.fitconverter.FitCreater;
import com.belleria.connect.fitconverter.FitCreaterData;
import com.belleria.connect.fitconverter.FitCreaterListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate hooks mX2Listener into X2Utility and onDestroy unhooks it. Device replies reach the
 * caches and client listeners only between those two calls. The page, alarm and sensor caches
 * belong to each instance, while the client listener list is shared by all instances.
 */
public class X2HandleService extends Service {
    public final String TAG = X2HandleService.class.getSimpleName();
    /**
     * Lets clients in the same process reach this instance directly through
     * LocalBinder.getService(), with no interprocess calls.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Application context, set in onCreate and null before it. The background tasks and the FIT
     * listener use it for cache paths, shared preferences and upload calls.
     */
    private Context mContext;

    /**
     * Static, so one listener list is shared by every instance of this service and outlives each
     * instance. Listeners are called in registration order, on whatever thread delivers the event;
     * each loop walks a snapshot, so registering or unregistering meanwhile is safe.
     */
    private static List<X2ServiceListener> mX2ServiceListenerList = new CopyOnWriteArrayList<X2ServiceListener>();
    /**
     * Page cache in device order. onPageRead replaces its contents, and the page methods below
     * edit it in place by position. Positions are the indices the UI passes in, and writePage
     * sends this order back to the device.
     */
    private ArrayList<X2Page> mlistPage = new ArrayList<X2Page>();
    /**
     * Alarm cache that onAlarmRead rebuilds as five entries in a fixed order: ride time, distance,
     * cadence, power, heart rate. The position-based alarm methods index into this order.
     */
    private ArrayList<alarm_params_set_msg> mlistAlarm = new ArrayList<alarm_params_set_msg>();

    /**
     * setSensorList fills these two lists together from one sensor read, so each sensor from that
     * read sits in exactly one of them.
     */
    private ArrayList<sensor_data_message> mlistSensorPaired = new ArrayList<sensor_data_message>();
    private ArrayList<sensor_data_message> mlistSensorUnpaired = new ArrayList<sensor_data_message>();

    /**
     * Every callback has an empty body, so a subscriber overrides only the events it needs. Most
     * events mirror device callbacks. The onRouteCNX*, onRouteUploadStart and onWorkoutUploadStart
     * events are raised by this service's own upload tasks instead.
     */
    public static class X2ServiceListener implements Serializable {
        public void onRouteListRead(List<route_plan_info_message> listRoute) { }
        public void onRouteDeleted(byte errorcode) { }
        public void onWorkoutListRead(List<training_list_message> listWorkout) { }
        public void onWorkoutDeleted(boolean success) { }
        public void onPageWrite(boolean success) { }
        /**
         * Receives the live mlistPage itself, so a subscriber that holds on to it sees later
         * changes.
         */
        public void onRefreshPageList(ArrayList<X2Page> arrayList) { }
        public void onDeviceDisconnected(@Nullable String macAddress) { }
        public void onRouteUploadStart() { }
        public void onRouteCNXCreatedStart() { }
        public void onRouteCNXCreatedFinish() { }
        public void onRouteCNXCreatedError() { }
        public void onRouteUploadError(@NonNull String error){ }
        /**
         * routeFileNameMs is the numeric file name this service chose when it started the upload,
         * so subscribers can match progress to a route.
         */
        public void onRouteUploadPercentChanged(long routeFileNameMs, double percent) { }
        public void onRouteUploadComplete(long routeFileNameMs, boolean download) { }

        public void onError(@NonNull String error, int errorcode) { }
        public void onLanguagePackRead(language_msg languageMsg) { }
        public void onLanguagePackSet(boolean success) { }
        public void onLanguagePackUploadRequired(Config.LANGUAGE_TYPE language) { }

        public void onUnitRead(UNIT_TYPE unit) { }
        public void onUnitSet(boolean success) { }
        public void onRouteCNXDownloadStart() { }
        public void onRouteCNXDownloadProgress() { }
        public void onRouteCNXDownloadFinish() { }
        public void onRouteCNXDownloadError() { }

        public void onWorkoutUploadStart() { }
        public void onWorkoutUploadComplete(long planNameMs) { }
        public void onWorkoutUploadError() { }

        public void onAlarmSet(boolean success) { }
        public void onRefreshAlarmList(List<Config.alarm_params_set_msg> list) { }
        public void onRefreshSensorList(List<sensor_data_message> listPaired, List<sensor_data_message> listUnpaired) { }
        public void onSensorConnected(boolean success) { }
        public void onSensorSet(boolean success) { }
        public void onSensorDeleted(boolean success) { }
        public void onUserInfoRead(X2UserInfo info) { }
        public void onUserInfoSet(boolean success) { }

    }

    /**
     * Hands the running service object to a client that binds in the same process.
     */
    public class LocalBinder extends Binder {
        public X2HandleService getService() {
            return X2HandleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Adds nothing to start requests and keeps the platform's default restart behaviour. The
     * service is meant to be used through binding.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The registration must happen here, before any client request. Without it, device replies
     * would neither fill the caches nor reach client listeners.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Log.d(TAG, "onCreate registerX2Listener()");
        X2Utility.registerX2Listener(mX2Listener);
    }

    /**
     * Unregisters before calling super so no device callback touches this instance during
     * teardown. Client listeners stay in the static list until they unregister themselves.
     */
    @Override
    public void onDestroy() {
        X2Utility.unregisterX2Listener(mX2Listener);
        Log.d(TAG, "onDestroy unregisterX2Listener()");
        super.onDestroy();
    }

    /**
     * Ignores null and any listener already present by equals(). The lock makes the
     * contains-then-add check atomic, so two concurrent calls with the same listener add it only
     * once.
     */
    public void registerX2ServiceListener(X2ServiceListener l) {
        synchronized (mX2ServiceListenerList) {
            if (l != null && !(mX2ServiceListenerList.contains(l))) {
                mX2ServiceListenerList.add(l);
            }
        }
    }

    /**
     * Null is ignored. Removing a listener that was never registered leaves the list unchanged.
     */
    public void unRegisterX2ServiceListener(X2ServiceListener l) {
        if (l != null) {
            synchronized (mX2ServiceListenerList) {
                mX2ServiceListenerList.remove(l);
            }
        }
    }

    /**
     * Device-side callback object. Each override calls super first, logs, and then relays to all
     * client listeners, on whichever thread X2Utility uses to deliver the event.
     */
    private X2Service.X2Listener mX2Listener = new X2Service.X2Listener() {
        @Override
        public void onPageRead(ArrayList<X2Page> list) {
            super.onPageRead(list);
            Log.d(TAG, "mX2Listener");
            // A null read leaves the previous page cache in place and tells no client.
            if (list == null) {
                return;
            }
            Log.d(TAG, " onPageRead() list.size()="+list.size());
            // Clearing and refilling keeps the same list object, so references already handed out
            // by getPageList see the new pages.
            mlistPage.clear();
            mlistPage.addAll(list);
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRefreshPageList(mlistPage);
            }
        }

        @Override
        public void onPageWrite(boolean success) {
            super.onPageWrite(success);
            Log.d(TAG, "mX2Listener onPageWrite() " + Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onPageWrite(success);
            }
        }

        // A connection is only logged. Clients learn about connections through other means, but
        // disconnections are relayed below.
        @Override
        public void onDeviceConnected(@Nullable String macAddress) {
            super.onDeviceConnected(macAddress);
            Log.d(TAG, "mX2Listener onDeviceConnected()");
        }

        @Override
        public void onDeviceDisconnected(@Nullable String macAddress) {
            super.onDeviceDisconnected(macAddress);
            Log.d(TAG, "mX2Listener onDeviceDisconnected()");
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onDeviceDisconnected(macAddress);
            }
        }

        @Override
        public void onRouteUploadComplete(long routeFileNameMs, boolean download) {
            super.onRouteUploadComplete(routeFileNameMs, download);
            Log.d(TAG, "mX2Listener onRouteUploadComplete() "+routeFileNameMs+"/"+Boolean.toString(download));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRouteUploadComplete(routeFileNameMs, download);
            }
        }

        @Override
        public void onRouteUploadError(@NonNull String error){
            super.onRouteUploadError(error);
            Log.d(TAG, "mX2Listener onRouteUploadError()");
            Log.d(TAG, " "+error);
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRouteUploadError(error);
            }
        }

        @Override
        public void onRouteUploadPercentChanged(long routeFileNameMs, double percent) {
            super.onRouteUploadPercentChanged(routeFileNameMs, percent);
            Log.d(TAG, "mX2Listener onRouteUploadPercentChanged() "+routeFileNameMs+"/"+percent);
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRouteUploadPercentChanged(routeFileNameMs, percent);
            }
        }

        @Override
        public void onWorkoutUploadComplete(long planNameMs) {
            super.onWorkoutUploadComplete(planNameMs);
            Log.d(TAG, "mX2Listener onWorkoutUploadComplete() "+planNameMs);
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onWorkoutUploadComplete(planNameMs);
            }
        }

        @Override
        public void onWorkoutUploadError() {
            super.onWorkoutUploadError();
            Log.d(TAG, "mX2Listener onWorkoutUploadError()");
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onWorkoutUploadError();
            }
        }

        @Override
        public void onError(@NonNull String error, int errorcode) {
            super.onError(error, errorcode);
            Log.d(TAG, "mX2Listener onError() "+errorcode);
            Log.d(TAG, " "+error);
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onError(error, errorcode);
            }
        }

        @Override
        public void onLanguagePackRead(language_msg languageMsg) {
            super.onLanguagePackRead(languageMsg);
            Log.d(TAG, "onLanguagePackRead()");
            // The null check guards only the logging. Listeners are still called and may receive
            // null.
            if (languageMsg != null) {
                Log.d(TAG, " getSupportedLanguageList=");
                for (Config.LANGUAGE_TYPE type : languageMsg.getSupportedLanguageList()) {
                    Log.d(TAG, "  "+type.name());
                }
                Log.d(TAG, " getCurLanguage="+languageMsg.getCurLanguage().name()+"("+languageMsg.getCurLanguage().getNumber()+")");
            }
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onLanguagePackRead(languageMsg);
            }
        }

        @Override
        public void onLanguagePackSet(boolean success) {
            super.onLanguagePackSet(success);
            Log.d(TAG, "onLanguagePackSet():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onLanguagePackSet(success);
            }
        }

        @Override
        public void onLanguagePackUploadRequired(LANGUAGE_TYPE language) {
            super.onLanguagePackUploadRequired(language);
            Log.d(TAG, "onLanguagePackUploadRequired() :"+language.name());
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onLanguagePackUploadRequired(language);
            }
        }

        @Override
        public void onUnitRead(UNIT_TYPE unit) {
            super.onUnitRead(unit);
            Log.d(TAG, " onUnitRead="+unit.name()+"("+unit.getNumber()+")");
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onUnitRead(unit);
            }
        }

        @Override
        public void onUnitSet(boolean success) {
            super.onUnitSet(success);
            Log.d(TAG, "onUnitSet():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onUnitSet(success);
            }
        }

        @Override
        public void onRouteListRead(@NonNull List<route_plan_info_message> list) {
            super.onRouteListRead(list);
            Log.d(TAG, "onRouteListRead()");
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRouteListRead(list);
            }
        }

        @Override
        public void onRouteDeleted(byte errorcode) {
            super.onRouteDeleted(errorcode);
            Log.d(TAG, "onRouteDeleted()");
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRouteDeleted(errorcode);
            }
        }

        @Override
        public void onWorkoutListRead(@NonNull List<training_list_message> list) {
            super.onWorkoutListRead(list);
            Log.d(TAG, "onWorkoutListRead()");
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onWorkoutListRead(list);
            }
        }

        @Override
        public void onWorkoutDeleted(boolean success) {
            super.onWorkoutDeleted(success);
            Log.d(TAG, "onWorkoutDeleted():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onWorkoutDeleted(success);
            }
        }

        // Turns the single read result into five separate set messages, one per alarm kind, so the
        // UI can show and edit each one independently.
        @Override
        public void onAlarmRead(AlarmReadConfig config) {
            super.onAlarmRead(config);
            Log.d(TAG, "onAlarmRead()");
            // A null read keeps the previous alarm cache and notifies nobody.
            if (config == null) {
                return;
            }
            mlistAlarm.clear();
            mlistAlarm.add(AlarmSetConfig.createRideTime(config.rideTimeS, config.rideTimeStatus));
            mlistAlarm.add(AlarmSetConfig.createDistConfig(config.distanceM, config.distanceStatus));
            mlistAlarm.add(AlarmSetConfig.createCadConfig(config.cadenceMin, config.cadenceMax, config.cadenceStatus));
            mlistAlarm.add(AlarmSetConfig.createPWRConfig(config.powerMin, config.powerMax, config.powerStatus));
            // hearRateStatus is the field name as declared on AlarmReadConfig.
            mlistAlarm.add(AlarmSetConfig.createHRConfig(config.heartRateMin, config.heartRateMax, config.hearRateStatus));

            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRefreshAlarmList(mlistAlarm);
            }
        }

        @Override
        public void onAlarmSet(boolean success) {
            super.onAlarmSet(success);
            Log.d(TAG, "onAlarmSet():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onAlarmSet(success);
            }
        }

        @Override
        public void onSensorRead(@NonNull List<sensor_data_message> list) {
            super.onSensorRead(list);
            Log.d(TAG, "onSensorRead()");
            // Null is checked despite the annotation, because the list comes from outside. A null
            // read keeps the old sensor split and sends no refresh.
            if (list == null) {
                return;
            }
            Log.d(TAG, " list.size()="+list.size());
            // The split is done before notifying, because listeners receive the two cache lists
            // rather than the raw read.
            setSensorList(list);

            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRefreshSensorList(mlistSensorPaired, mlistSensorUnpaired);
            }
        }

        @Override
        public void onSensorConnected(boolean success) {
            super.onSensorConnected(success);
            Log.d(TAG, "onSensorConnected():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onSensorConnected(success);
            }
        }

        @Override
        public void onSensorDeleted(boolean success) {
            super.onSensorDeleted(success);
            Log.d(TAG, "onSensorDeleted():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onSensorDeleted(success);
            }
        }

        // Walks the read in order, so each output list keeps the device order. For example, [A
        // SAVED, B other, C CONNECTED] gives paired [A, C] and unpaired [B]. The old contents are
        // cleared first, so sensors missing from a new read drop out.
        private void setSensorList(@NonNull List<sensor_data_message> list){
            mlistSensorPaired.clear();
            mlistSensorUnpaired.clear();
            ListIterator<sensor_data_message> it = list.listIterator();
            while (it.hasNext()) {
                sensor_data_message msg = it.next();
                Log.d(TAG, " "+msg.getSensorKey()+", "+msg.getSensorStatusType().name());
                SENSOR_STATUS_TYPE status = msg.getSensorStatusType();
                // Saved or connected sensors count as paired, all others as unpaired
                if ((status == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_SAVED)
                        || (status == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)) {
                    mlistSensorPaired.add(msg);
                } else {
                    mlistSensorUnpaired.add(msg);
                }
            }

        }

        @Override
        public void onSensorSet(boolean success) {
            super.onSensorSet(success);
            Log.d(TAG, "onSensorSet():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onSensorSet(success);
            }
        }

        @Override
        public void onUserInfoRead(X2UserInfo info) {
            super.onUserInfoRead(info);
            // Logs ftp, maxHR and weight from the received info before relaying it.
            Log.d(TAG, "onUserInfoRead():"+info.ftp+"/"+info.maxHR+"/"+info.weight);
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onUserInfoRead(info);
            }
        }

        @Override
        public void onUserInfoSet(boolean success) {
            super.onUserInfoSet(success);
            Log.d(TAG, "onUserInfoSet():"+Boolean.toString(success));
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onUserInfoSet(success);
            }
        }

        // Smart message and phone call results are only logged. No client listener method exists
        // for them.
        @Override
        public void onSmartMessageSent(boolean success) {
            super.onSmartMessageSent(success);
            Log.d(TAG, "onSmartMessageSent():"+Boolean.toString(success));
        }

        @Override
        public void onSmartPhoneCallSent(boolean success) {
            super.onSmartPhoneCallSent(success);
            Log.d(TAG, "onSmartPhoneCallSent():"+Boolean.toString(success));
        }
    };

    /**
     * Results arrive asynchronously through onPageRead, which fills mlistPage and fires
     * onRefreshPageList.
     */
    public void readPage() {
        Log.d(TAG, "readPage");
        X2Utility.readPage(this);
    }

    /**
     * Returns the live cache, not a copy, so callers share the list that the edit methods change.
     */
    public ArrayList<X2Page> getPageList() {
        return mlistPage;
    }

    /**
     * Changes only the local order and does not write to the device, so a drag can be many swaps
     * followed by one movePageFinish. Out-of-range positions throw IndexOutOfBoundsException from
     * Collections.swap.
     */
    public void swapPage(int from, int to) {
        Collections.swap(mlistPage, from, to);
    }

    /**
     * Ends a reorder by sending the swapped order to the device in one write.
     */
    public void movePageFinish() {
        Log.d(TAG, "movePageFinish");
        writePage();
    }

    /**
     * Sends the entire cached list, not just the changed page, so every edit method depends on the
     * cache mirroring the device. The log shows each name with its visibility, which is the
     * negation of isHide().
     */
    public void writePage() {
        for (X2Page page : mlistPage) {
            Log.d(TAG, " "+page.getName()+" / "+Boolean.toString(!page.isHide()));
        }
        X2Utility.writePage(this, mlistPage);
    }

    /**
     * checked is stored directly as the hide flag, so true hides the page. The write happens at
     * once.
     */
    public void setPageHide(int position, boolean checked) {
        Log.d(TAG, "setPageHide");
        mlistPage.get(position).setHide(checked);
        writePage();
    }

    /**
     * Removes the page by position and then writes the shortened list. Later positions shift down
     * by one.
     */
    public void removePage(int position) {
        Log.d(TAG, "removePage");
        mlistPage.remove(position);
        writePage();
    }

    /**
     * Inserts before the first page whose Layout type is Training. For [Normal, Normal, Training,
     * ...], index becomes 2 and the new page becomes third. If no Training page exists, or the
     * first page is one, index stays 0 and the page goes to the front.
     */
    public void addPage(String name) {
        Log.d(TAG, "addPage");
        X2Page page = X2Utility.getDefaultPage();
        page.setName(name);
        int index = 0;
        int size = mlistPage.size();
        for (int i=0; i<size; i++) {
            X2Page p = mlistPage.get(i);
            X2Page.PAGE_TYPE type = p.getType();
            if (Layout.getPageType(type) == Layout.PageType.Training) {
                index = i;
                break;
            }
        }
        mlistPage.add(index, page);
        writePage();
    }

    /**
     * Counts pages that Layout classifies as Normal. Pages of any other kind are left out of the
     * count.
     */
    public int getNormalPages() {
        int ret = 0;
        for (X2Page page : mlistPage) {
            X2Page.PAGE_TYPE type = page.getType();
            if (Layout.getPageType(type) == Layout.PageType.Normal) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Logs every page, then returns the live page object. Changes made to it reach the device only
     * on a later writePage.
     */
    public X2Page getPage(int position) {
        Log.d(TAG, "getPage");
        for (X2Page page : mlistPage) {
            Log.d(TAG, " "+page.getName()+" / "+Boolean.toString(!page.isHide()));
        }
        return mlistPage.get(position);
    }

    /**
     * Replaces both the type and the field list of one page, then writes. getString(f.nameID)
     * resolves each field's string resource only for the log.
     */
    public void setPageTypeAndFieldList(int position, X2Page.PAGE_TYPE type, ArrayList<X2PageField> fields) {
        Log.d(TAG, "setPageTypeAndFieldList");
        mlistPage.get(position).setType(type);
        mlistPage.get(position).setFieldList(fields);
        Log.d(TAG, " "+mlistPage.get(position).getName()+" / "+mlistPage.get(position).getType().name());
        for (X2PageField f : mlistPage.get(position).getFieldList()) {
            Log.d(TAG, " "+getString(f.nameID)+" / "+f.id);
        }
        writePage();
    }

    /**
     * Renames the page in the cache, then sends the whole list.
     */
    public void setPageName(int position, String name) {
        Log.d(TAG, "setPageName");
        mlistPage.get(position).setName(name);
        writePage();
    }

    /**
     * Both branches run as an AsyncTask that yields a CNX file and then uploads it with
     * X2Utility.uploadRouteCNX if the device is bonded. Listener events report each stage.
     */
    public void uploadRouteCNX(MyRoute myRoute) {
        Log.d(TAG, "uploadRouteCNX:"+myRoute.getId());
        // Routes of type S, MR and EXT are converted locally; all others are fetched as CNX from the server
        if (myRoute.getType().equals("S") || myRoute.getType().equals("MR") || myRoute.getType().equals("EXT")) {
            new CreateRoute_CNX(myRoute).execute();
        } else {
            new DownloadRoute_CNX_belleria(myRoute).execute();
        }

    }

    /**
     * FitCreater builds the FIT file in the background and reports to m_FitCreaterListener, which
     * starts the device upload. This method returns before either step finishes.
     */
    public void uploadWorkoutFit(Plan plan) {
        Log.d(TAG, "uploadWorkoutFit:"+plan.getId());
        FitCreaterData creater = new WorkoutFitCreater(plan);
        FitCreater task = new FitCreater(this, creater);
        task.setFitCreaterListener(m_FitCreaterListener);
        task.execute();
    }

    public void readLanguagePack() {
        Log.d(TAG, "readLanguagePack");
        X2Utility.readLanguagePack(this);
    }

    public void setLanguagePack(Config.LANGUAGE_TYPE language) {
        Log.d(TAG, "setLanguagePack:"+language.name()+"("+language.getNumber()+")");
        X2Utility.setLanguagePack(this, language);
    }

    /**
     * Forwards straight to X2Utility, which takes no context here. The call only passes on the
     * language check step.
     */
    public void afterLanguageCheck() {
        Log.d(TAG, "afterLanguageCheck");
        X2Utility.afterLanguageCheck();
    }

    public void readUnit() {
        Log.d(TAG, "readUnit");
        X2Utility.readUnit(this);
    }

    public void setUnit(UNIT_TYPE unit) {
        Log.d(TAG, "setUnit:"+unit.name()+"("+unit.getNumber()+")");
        X2Utility.setUnit(this, unit);
    }

    public void readRouteList() {
        Log.d(TAG, "readRouteList");
        X2Utility.readRouteList(this);
    }

    public void deleteRoute(route_plan_info_message msg) {
        Log.d(TAG, "deleteRoute");
        X2Utility.deleteRoute(this, msg);
    }

    public void readWorkoutList() {
        Log.d(TAG, "readWorkoutList");
        X2Utility.readWorkoutList(this);
    }

    public void deleteWorkout(training_list_message msg) {
        Log.d(TAG, "deleteWorkout");
        X2Utility.deleteWorkout(this, msg);
    }

    /**
     * Live alarm cache, in the five-entry order built by onAlarmRead.
     */
    public ArrayList<alarm_params_set_msg> getAlarmList() {
        return mlistAlarm;
    }

    public void readAlarm() {
        Log.d(TAG, "readAlarm");
        X2Utility.readAlarm(this);
    }

    public void setAlarm(alarm_params_set_msg config) {
        Log.d(TAG, "setAlarm");
        X2Utility.setAlarm(this, config);
    }

    /**
     * Flips the active status of one cached alarm, whatever isActive is: a status of 1 becomes 0
     * and any other value becomes 1. The limits are kept, so a heart rate alarm of min 100, max
     * 180, status 1 becomes min 100, max 180, status 0. The switch picks the builder by alarm type
     * number, not by list position. Ride time and distance carry only a max value.
     */
    public void setAlarmStatusChange(int position, boolean isActive) {
        Log.d(TAG, "setAlarmStatusChange");
        alarm_params_set_msg set = mlistAlarm.get(position);
        alarm_params_set_msg alarmSet = null;

        switch (set.getAlarmType().getNumber()) {
            case 1:
                alarmSet = AlarmSetConfig.createRideTime(set.getValueMax(), set.getStatus() == 1 ? 0 : 1);
                break;
            case 2:
                alarmSet = AlarmSetConfig.createDistConfig(set.getValueMax(), set.getStatus() == 1 ? 0 : 1 );
                break;
            case 3:
                alarmSet = AlarmSetConfig.createHRConfig(set.getValueMin(), set.getValueMax(), set.getStatus() == 1 ? 0 : 1);
                break;
            case 4:
                alarmSet = AlarmSetConfig.createCadConfig(set.getValueMin(), set.getValueMax(), set.getStatus() == 1 ? 0 : 1);
                break;
            case 5:
                alarmSet = AlarmSetConfig.createPWRConfig(set.getValueMin(), set.getValueMax(), set.getStatus() == 1 ? 0 : 1);
                break;
            default:
                break;
        }
        // For a type number outside 1 to 5 the cached entry is left unchanged.
        if (alarmSet != null) {
            mlistAlarm.set(position, alarmSet);
        }

        setAlarm(alarmSet);
    }

    public alarm_params_set_msg getAlarm(int position) {
        Log.d(TAG, "getAlarm");
        return mlistAlarm.get(position);
    }

    /**
     * Updates the cache before the device confirms. onAlarmSet only relays the result, so a failed
     * write leaves the cache holding the new value.
     */
    public void setAlarmValue(int position, alarm_params_set_msg msg) {
        Log.d(TAG, "setAlarmValue");
        Log.d(TAG, " "+msg.getAlarmType().name());
        if (msg.hasValueMax()) {
            Log.d(TAG, " Max="+msg.getValueMax());
        }
        if (msg.hasValueMin()) {
            Log.d(TAG, " Min="+msg.getValueMin());
        }
        mlistAlarm.set(position, msg);
        setAlarm(msg);
    }

    /**
     * Results arrive through onSensorRead, which splits them into the paired and unpaired caches.
     */
    public void readSensor() {
        Log.d(TAG, "readSensor");
        X2Utility.readSensor(this);
    }

    public void connectSensor(sensor_data_message msg) {
        Log.d(TAG, "connectSensor");
        X2Utility.connectSensor(this, msg);
    }

    public void deleteSensor(sensor_data_message msg) {
        Log.d(TAG, "deleteSensor");
        X2Utility.deleteSensor(this, msg);
    }

    /**
     * These getters return the live split lists, which the next sensor read clears and refills.
     */
    public ArrayList<sensor_data_message> getSensorPairedList() {
        return mlistSensorPaired;
    }
    public sensor_data_message getSensorPaired(int position) {
        Log.d(TAG, "getSensorPaired");
        return mlistSensorPaired.get(position);
    }
    public ArrayList<sensor_data_message> getSensorUnpairedList() {
        return mlistSensorUnpaired;
    }

    /**
     * Forwards the sensor settings to the device. The result comes back through onSensorSet.
     */
    public void setSensor(sensor_data_message sensor) {
        Log.d(TAG, "setSensor");
        X2Utility.setSensor(this, sensor);
    }

    public void readUserInfo() {
        Log.d(TAG, "readUserInfo");
        X2Utility.readUserInfo(this);
    }

    public void setUserInfo(X2UserInfo info) {
        Log.d(TAG, "setUserInfo");
        X2Utility.setUserInfo(this, info);
    }

    /**
     * The cast to WorkoutFitCreater holds because uploadWorkoutFit is the only shown code that
     * attaches this listener. An unbonded device only logs, and no client event is fired.
     */
    private FitCreaterListener m_FitCreaterListener = new FitCreaterListener() {

        @Override
        public void onResult(FitCreaterData creater, String fit_path) {
            Log.d(TAG, "FitCreaterListener:"+fit_path);
            if (X2Utility.isX2Bonded()) {
                Log.d(TAG, " call uploadWorkoutFit");
                Plan plan = ((WorkoutFitCreater)creater).mPlan;
                int duration = 0;
                try {
                    // Reads the plan duration as JSON, so {"sec":3600} gives 3600. Malformed JSON
                    // or a missing key leaves the duration at 0.
                    duration = new JSONObject(plan.getDuration()).getInt("sec");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, " sec="+duration);
                long planFileNameMs;
                // The upload name is the current time formatted with this pattern and parsed as a
                // number. If parsing fails, -1 is used instead.
                String planFileName = Utils.getDateTime("MddHHmmss", Calendar.getInstance().getTimeInMillis());
                try {
                    planFileNameMs = Long.parseLong(planFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    planFileNameMs = -1;
                }
                // Fires the start event before the upload call, so clients can show progress
                // before the device replies.
                for (X2ServiceListener l : mX2ServiceListenerList) {
                    l.onWorkoutUploadStart();
                }
                // Passes the numeric plan name, the file name from X2Manager, the duration in
                // seconds, a fixed 0 and the generated FIT file.
                X2Utility.uploadWorkoutFit(mContext, planFileNameMs, X2Manager.getInstance().getFileName(), duration, 0, new File(fit_path));
            } else {
                Log.d(TAG, "X2Utility.isX2Connected() false");
            }

        }

    };

    /**
     * Fetches a route in CNX form from the web API with a synchronous NoHttp POST, which blocks
     * and so runs on the background thread. It writes the text to a cache file and, back on the
     * main thread, uploads that file to the device.
     */
    private class DownloadRoute_CNX_belleria extends AsyncTask<Void, Void, File> {
        private MyRoute myRoute= null;

        public DownloadRoute_CNX_belleria(MyRoute route) {
            myRoute = route;
        }

        @Override
        protected File doInBackground(Void... params) {
            File file = null;
            String server_url = Constant.webapi_url;
            // The access token comes from private shared preferences and is null when no token is
            // stored. It is sent as a cookie named accessToken.
            SharedPreferences mShared = mContext.getSharedPreferences("PartyDetail", Context.MODE_PRIVATE);
            String access_token = mShared.getString("Belleria_Token", null);
            Request<String> aRequest = NoHttp.createStringRequest(server_url + "route/" + myRoute.getId() + "?format=cnx", RequestMethod.POST);
            aRequest.addHeader(new HttpCookie("accessToken", access_token));
            Response<String> response = NoHttp.startRequestSync(aRequest);
            String cnx = response.get();
            // A download counts as good only if the request succeeded and the body is non-empty.
            // Any other outcome returns null, which onPostExecute reports as
            // onRouteCNXDownloadError.
            if (response != null && response.isSucceed() && !cnx.isEmpty()) {
                Log.d(TAG, "DownloadRoute_CNX_belleria get cnx");
                // This event fires on the background thread, so listener code must not touch views
                // directly.
                for (X2ServiceListener l : mX2ServiceListenerList) {
                    l.onRouteCNXDownloadStart();
                }
                try {
                    // Writes to a fixed name, route.cnx, in the cache directory. Each download
                    // overwrites the previous file, and mkdir simply returns false if the
                    // directory already exists.
                    file = ConnectCacheData.getFileCachePath(mContext);
                    file.mkdir();
                    file = new File(file, "route.cnx");
                    file.deleteOnExit();
                    Log.d(TAG, "DownloadRoute_CNX_belleria get write");
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // getBytes() uses the platform default charset, which is UTF-8 on Android.
                        fos.write(cnx.getBytes());
                    }
                    Log.d(TAG, "DownloadRoute_CNX_belleria get write finish!");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    file = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                }

            }
            return file;
        }

        /**
         * Runs on the main thread. onRouteCNXDownloadFinish fires before the bond check, so
         * clients see it even when the upload is then refused.
         */
        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            if (result != null) {
                for (X2ServiceListener l : mX2ServiceListenerList) {
                    l.onRouteCNXDownloadFinish();
                }
                if (X2Utility.isX2Bonded()) {
                    Log.d(TAG, " call uploadRouteCNX");
                    Log.d(TAG, "  Name:"+myRoute.getName());
                    Log.d(TAG, "  Distance:"+myRoute.getDistance());
                    // The numeric route name is made here, at upload time, because the downloaded
                    // CNX does not embed it. A parse failure gives -1.
                    String routeName = Utils.getDateTime("MddHHmmss", Calendar.getInstance().getTimeInMillis());
                    long routeFileNameMs;
                    try {
                        routeFileNameMs = Long.parseLong(routeName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        routeFileNameMs = -1;
                    }
                    Log.d(TAG, "  routeName:"+routeName);
                    for (X2ServiceListener l : mX2ServiceListenerList) {
                        l.onRouteUploadStart();
                    }
                    // The route distance is cast to int, so any fractional part is truncated.
                    X2Utility.uploadRouteCNX(mContext, result, routeFileNameMs, X2Manager.getInstance().getFileName(), (int)myRoute.getDistance());
                } else {
                    Log.d(TAG, "X2Utility.isX2Connected() false");
                    for (X2ServiceListener l : mX2ServiceListenerList) {
                        // Without a bonded device the upload is reported as an upload error with
                        // the no_network string.
                        l.onRouteUploadError(getString(R.string.no_network));
                    }
                }

            } else {
                for (X2ServiceListener l : mX2ServiceListenerList) {
                    l.onRouteCNXDownloadError();
                }
            }
        }
    }

    /**
     * Converts a locally stored JSON route file into CNX with RouteJsonToCnx, writes it to the
     * cache, and uploads it as the download task does.
     */
    private class CreateRoute_CNX extends AsyncTask<Void, Void, File> {
        private MyRoute myRoute= null;
        /**
         * Computed once in the constructor, so the name given to the converter and the name sent
         * to the device are the same value. It stays -1 if the formatted time fails to parse.
         */
        long routeNameFinal = -1;

        public CreateRoute_CNX(MyRoute route) {
            myRoute = route;
            String routeName = Utils.getDateTime("MddHHmmss", Calendar.getInstance().getTimeInMillis());
            try {
                routeNameFinal = Long.parseLong(routeName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            // Fired from doInBackground, so listeners receive it on the worker thread.
            for (X2ServiceListener l : mX2ServiceListenerList) {
                l.onRouteCNXCreatedStart();
            }
            File file = null;
            try {
                // Reads the whole route file as text and parses it as one JSON object. Unreadable
                // or malformed input ends in the catch blocks below.
                String json = Utils.readTextFile(myRoute.getFilePath());
                JSONObject o = new JSONObject(json);
                RouteJsonToCnx cnx = new RouteJsonToCnx(routeNameFinal);
                String ReturnStr = cnx.toString(o);
                file = ConnectCacheData.getFileCachePath(mContext);
                file.mkdir();
                // Uses the same route.cnx name as the download task, so whichever task writes last
                // replaces the file.
                file = new File(file, "route.cnx");
                file.deleteOnExit();
                Log.d(TAG, "CreateRoute_CNX get write");
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(ReturnStr.getBytes());
                }
                Log.d(TAG, "CreateRoute_CNX get write finish!");
            } catch (JSONException e) {
                e.printStackTrace();
                file = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
            return file;
        }

        /**
         * Runs on the main thread, with the same bond check and error reporting as the download
         * task, but reuses routeNameFinal instead of making a new name.
         */
        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            if (result != null) {
                for (X2ServiceListener l : mX2ServiceListenerList) {
                    l.onRouteCNXCreatedFinish();
                }
                if (X2Utility.isX2Bonded()) {
                    Log.d(TAG, " call uploadRouteCNX");
                    for (X2ServiceListener l : mX2ServiceListenerList) {
                        l.onRouteUploadStart();
                    }
                    X2Utility.uploadRouteCNX(mContext, result, routeNameFinal, X2Manager.getInstance().getFileName(), (int)myRoute.getDistance());
                } else {
                    Log.d(TAG, "X2Utility.isX2Connected() false");
                    for (X2ServiceListener l : mX2ServiceListenerList) {
                        l.onRouteUploadError(getString(R.string.no_network));
                    }
                }
            } else {
                for (X2ServiceListener l : mX2ServiceListenerList) {
                    l.onRouteCNXCreatedError();
                }
            }
        }
    }
}
