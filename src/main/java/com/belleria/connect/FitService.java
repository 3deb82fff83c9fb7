package com.belleria.connect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.belleria.connect.common.Constant;
import com.belleria.connect.common.MyRouteJSONMaker;
import com.belleria.connect.common.MyRouteJSONParser;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Introduction;
import com.belleria.connect.data.MyPlace;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.Plan;
import com.belleria.connect.data.Step;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.TopicSteps;
import com.belleria.connect.data.Topics;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.ble.BLEUtility;
import com.belleria.connect.device.ble.i3.X3Service;
import com.belleria.connect.device.ble.x2.X2Service;
import com.belleria.connect.device.wifi.WiFiUtility;
import com.belleria.connect.record.FitParser;
import com.belleria.connect.record.RecordRouteActivity;
import com.belleria.connect.record.RecordData;
import com.belleria.connect.setting.PartyDetailActivity;
import com.belleria.connect.training.trainingpeaks.OAuthServer;
import com.belleria.connect.training.trainingpeaks.OAuthTranningpeaks;
import com.belleria.connect.training.trainingpeaks.OAuthorizationServer;
import com.belleria.connect.training.trainingpeaks.TPCourseCacheData;
import com.belleria.connect.training.trainingpeaks.TPDownloadFinishedListener;
import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.stream.api.StreamAPI;
import com.sweetzpot.stravazpot.stream.model.Stream;
import com.sweetzpot.stravazpot.stream.model.StreamType;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
                if (mFolderStatus != FOLDER_REQUESTED) {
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
     * Connectivity changed: tells the screens (PlanFragment fetches plans when online).
     */
    private void onConnectivityChanged() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        Intent status = new Intent(ACTION_NETWORK_STATUS);
        status.putExtra(KEY_NETWORK_STATUS, online);
        sendBroadcast(status);
    }

    // ---------------------------------------------------------------------------------------------
    // The jobs below are called from the dispatch above with what their callers send.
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
     * The folders the devices download their FIT files into: BLE (X5E), Wi-Fi (X5E), X3 and X2.
     */
    static List<File> getDownloadFolders(Context context) {
        List<File> folders = new ArrayList<>();
        folders.add(BLEUtility.Files.getDownloadDirectory(context));
        folders.add(WiFiUtility.Files.getDownloadDirectory(context));
        folders.add(X3Service.getDownloadDirectory(context));
        folders.add(X2Service.getDownloadDirectory(context));
        return folders;
    }

    /**
     * Where ImportActivity keeps the FIT files it imports; the records point at them.
     */
    public static File getImportDirectory(Context context) {
        File folder = new File(context.getExternalFilesDir(null), "imported");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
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
     * Downloads the online route of extra "route" (MyRoute of type X, XCN or S from All routes),
     * keeps it as route/&lt;type&gt;_&lt;id&gt;.json in MyRouteJSONMaker's shape and stores it. Then
     * broadcasts {@link Constant#ACTION_DOWNLOADED_NEW_ROUTE} with "route" (as stored) and
     * "isdownloaded", true when it is stored and "autosync" asked for it to go on to a device.
     */
    private void downloadRoute(Intent intent) {
        MyRoute route = (MyRoute) intent.getSerializableExtra("route");
        boolean autosync = intent.getBooleanExtra("autosync", false);
        // A route stored before is not fetched again; upload can be pressed again.
        MyRoute stored = DataBaseUtils.readRoute(this, route.getType(), route.getId());
        if (stored == null) {
            try {
                JSONObject json = route.getType().equals("S") ? stravaRouteJson(route) : vendorRouteJson(route);
                String path = new File(new File(getExternalFilesDir(null), "route"), route.getType() + "_" + route.getId() + ".json").getPath();
                if (json != null && json.has("result") && Utils.saveJsonFile(json.toString(), path)) {
                    Bitmap thumbnail = RecordRouteActivity.getBitmapFromURL(route.getPic_url());
                    route.setThumbnail(thumbnail == null ? "" : Utils.encodeTobase64(thumbnail));
                    route.setFilePath(path);
                    DataBaseUtils.insertRoute(this, route);
                    stored = DataBaseUtils.readRoute(this, route.getType(), route.getId());
                }
            } catch (JSONException | RuntimeException e) {
                Log.e(TAG, "downloadRoute " + route.getType() + " " + route.getId() + ": " + e);
            }
        }
        Intent done = new Intent(Constant.ACTION_DOWNLOADED_NEW_ROUTE);
        done.putExtra("isdownloaded", stored != null && autosync);
        done.putExtra("route", stored == null ? route : stored);
        sendBroadcast(done);
    }

    /**
     * The route file of a vendor route (type "X" or "XCN"): its detail from route/&lt;GUID&gt;,
     * start and end as places, the vertices and instructions on the way to the end.
     */
    private JSONObject vendorRouteJson(MyRoute route) throws JSONException {
        boolean cn = route.getType().equals("XCN");
        SharedPreferences prefs = getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE);
        Request<String> request = NoHttp.createStringRequest((cn ? Constant.webapi_url_cn : Constant.webapi_url) + "route/" + route.getId(), RequestMethod.POST);
        request.addHeader(new HttpCookie("accessToken", prefs.getString(cn ? Constant.BelleriaCN_Token : Constant.Belleria_Token, null)));
        Response<String> response = NoHttp.startRequestSync(request);
        if (response == null || !response.isSucceed()) {
            return null;
        }
        // The result, its vertices and instructions may come as JSON text.
        JSONObject result = new JSONObject(new JSONObject(response.get()).getString("result"));
        result.put("vertices", new JSONArray(result.getString("vertices")));
        result.put("instructions", new JSONArray(result.getString("instructions")));
        JSONObject detail = new JSONObject().put("result", result);
        MyRouteJSONParser parser = new MyRouteJSONParser();
        List<HashMap<String, String>> vertices = parser.parseVertices(detail);
        HashMap<String, String> first = vertices.get(0);
        HashMap<String, String> last = vertices.get(vertices.size() - 1);
        MyPlace start = new MyPlace(Double.parseDouble(first.get("lat")), Double.parseDouble(first.get("lng")), result.getString("startAddress"));
        MyPlace end = new MyPlace(Double.parseDouble(last.get("lat")), Double.parseDouble(last.get("lng")), result.getString("endAddress"));
        end.setVertices(vertices);
        end.setListTurnByTurn(parser.parseListTurnByTurn(detail));
        end.setDistance(route.getDistance());
        end.setAscent(route.getAscent());
        end.setDescent(route.getDescent());
        route.setListMyPlace(Arrays.asList(start, end));
        JSONObject json = MyRouteJSONMaker.makeRouteJson(route);
        // MyPlace is no Serializable: the route goes out in a broadcast.
        route.setListMyPlace(null);
        return json;
    }

    /** The route file of a Strava route: its latlng and altitude streams. */
    private JSONObject stravaRouteJson(MyRoute route) {
        checkStravaToken();
        String token = getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE).getString(Constant.Strava_Token, null);
        List<Object> latlng = null;
        List<Object> altitude = null;
        for (Stream stream : new StreamAPI(StravaConfig.withToken(token).debug().build()).getRouteStreams(Long.valueOf(route.getId())).execute()) {
            if (stream.getType() == StreamType.LATLNG) {
                latlng = stream.getData();
            } else if (stream.getType() == StreamType.ALTITUDE) {
                altitude = stream.getData();
            }
        }
        return MyRouteJSONMaker.makeStravaRouteJson(route, latlng, altitude);
    }

    /**
     * Gets the plan of extra "Introduction" (DONWLOAD_PLAN: a vendor plan from the plans API;
     * PLANTODB: a TrainingPeaks course from the course cache folder), keeps its JSON in
     * plan/&lt;id&gt;_&lt;yyyyMMdd&gt;.json and stores it with its topics, items and steps. Then
     * broadcasts {@link Constant#ACTION_DOWNLOADED_NEW_TRAINING} with "plan" and "isdownloaded",
     * which is true when the plan was stored and "autosync" asked for it to go on to a device.
     */
    private void downloadPlan(Intent intent) {
        Introduction introduction = (Introduction) intent.getSerializableExtra("Introduction");
        boolean autosync = intent.getBooleanExtra("autosync", false);
        Plan plan = null;
        try {
            String json;
            if (ACTION_PLAN_TO_DB.equals(intent.getAction())) {
                json = Utils.readTextFile(new File(TPCourseCacheData.getFileCachePath(this), introduction.getId() + ".json").getPath());
            } else {
                json = getText(Constant.TRAINING_API_V1 + "/" + introduction.getId());
            }
            if (json != null) {
                plan = savePlan(json);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "downloadPlan " + introduction.getId() + ": " + e);
        }
        Intent done = new Intent(Constant.ACTION_DOWNLOADED_NEW_TRAINING);
        done.putExtra("isdownloaded", plan != null && autosync);
        done.putExtra("plan", plan);
        sendBroadcast(done);
    }

    /**
     * Stores the plan of a plans API answer ({"data": plan}): the JSON file first, then the rows of
     * Table_Data, Table_Topics, Table_Items, Table_Steps and Table_Step, keyed as DataBaseUtils
     * reads them back ("planId_topicId", "..._itemId", "..._stepsId").
     *
     * @return the stored plan, or null when it was stored before
     */
    private Plan savePlan(String json) throws JSONException {
        JSONObject data = new JSONObject(json).getJSONObject("data");
        Plan plan = new Plan();
        plan.setId(data.getLong("id"));
        // "MT" is the type the upload log (LogAdapter) takes for plans.
        plan.setType("MT");
        plan.setTitle(data.getString("title"));
        plan.setWeek(data.getInt("week"));
        plan.setLevel(data.getInt("level"));
        plan.setSport(data.optString("sport"));
        JSONArray accessories = data.optJSONArray("accessories");
        plan.setAccessories(accessories == null ? null : accessories.toString());
        plan.setDuration(data.getString("totalTime"));
        plan.setDistance(data.optInt("totalDistance", -1));
        plan.setDescription(data.getString("description"));
        plan.setImage(data.optString("image"));
        plan.setCoach(data.optString("coach"));
        plan.setUpdateDatetime(data.optString("updateDatetime"));
        plan.setJsonVersion(data.optInt("version", -1));

        if (DataBaseUtils.cheakDataidExist(this, plan.getId())) {
            return null;
        }
        File folder = new File(getExternalFilesDir(null), "plan");
        String path = new File(folder, plan.getId() + "_" + Utils.getDateTime("yyyyMMdd", System.currentTimeMillis()) + ".json").getPath();
        if (!Utils.saveJsonFile(json, path)) {
            return null;
        }

        JSONArray topics = data.optJSONArray("topics");
        List<Topics> topicsList = new ArrayList<>();
        for (int i = 0; topics != null && i < topics.length(); i++) {
            JSONObject jo = topics.getJSONObject(i);
            Topics topic = new Topics();
            topic.setId(jo.getLong("id"));
            topic.setDataId(String.valueOf(plan.getId()));
            topic.setWeek(jo.getInt("week"));
            topic.setDay(jo.getInt("day"));
            topic.setTitle(jo.getString("title"));
            topic.setLevel(jo.optInt("level"));
            topic.setWorkoutDatetime(jo.optString("workoutDatetime"));
            // Parses the items, their step groups and steps, with the child keys set.
            topic.setItems(jo.getString("items"));
            topicsList.add(topic);
        }
        plan.setTopicsList(topicsList);

        DataBaseUtils.insertData(this, plan);
        for (Topics topic : topicsList) {
            DataBaseUtils.insertTopics(this, topic);
            for (TopicItems item : topic.getTopicItemsList()) {
                DataBaseUtils.insertItems(this, item);
                for (TopicSteps steps : item.getTopicStepsList()) {
                    DataBaseUtils.insertSteps(this, steps);
                    for (Step step : steps.getTopicStepList()) {
                        DataBaseUtils.insertStep(this, step);
                    }
                }
            }
        }
        DataBaseUtils.updateDatajsonFilePath(this, plan.getId(), path);
        plan.setJsonFilePath(path);
        return plan;
    }

    /**
     * Deletes the plan of extra "plan" (its topics, items and steps filled in) from the database.
     */
    private void deletePlan(Intent intent) {
        Plan plan = (Plan) intent.getSerializableExtra("plan");
        DataBaseUtils.deletePlan(this, plan);
    }

    /**
     * Downloads the logged-in athlete's TrainingPeaks courses into the course cache folder, one
     * file per course ({"data": course}) named by its id in the plan list. TrainingPeaks ids are
     * stored above {@link Constant#TrainingPeaks_Db_Serial_Code}, which is how TrainingFrom tells
     * them from vendor plans. The listener hears onUpdateSuccess(true) when the download succeeded,
     * since the cache is then current whether or not a file changed, so the screen that asked
     * reloads it; onUpdateFailed when the download failed (not logged in, server error, bad answer).
     */
    private void downloadTPFiles() {
        boolean succeeded;
        try {
            OAuthorizationServer server = OAuthorizationServer.setServer(OAuthServer.trainingpeaks);
            JSONArray courses = new JSONArray(OAuthTranningpeaks.requestApi(this, server, "/v1/courses"));
            File folder = TPCourseCacheData.getFileCachePath(this);
            for (int i = 0; i < courses.length(); i++) {
                long courseId = courses.getJSONObject(i).getLong("id");
                JSONObject answer = new JSONObject(OAuthTranningpeaks.requestApi(this, server, "/v1/courses/" + courseId));
                long id = Constant.TrainingPeaks_Db_Serial_Code + courseId;
                answer.getJSONObject("data").put("id", id);
                String json = answer.toString();
                String path = new File(folder, id + ".json").getPath();
                if (!json.equals(Utils.readTextFile(path)) && !Utils.saveJsonFile(json, path)) {
                    throw new IOException("can't write " + path);
                }
            }
            succeeded = true;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "downloadTPFiles: " + e);
            succeeded = false;
        }
        final boolean ok = succeeded;
        mMainHandler.post(() -> {
            if (mDownloadFinished != null) {
                if (ok) {
                    mDownloadFinished.onUpdateSuccess(true);
                } else {
                    mDownloadFinished.onUpdateFailed();
                }
            }
        });
    }

    /** GETs a URL; the answer's body, or IOException on an error status. */
    private static String getText(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " from " + url);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Exchanges the refresh token for a new access token with Strava's OAuth server and stores the
     * answer in the "PartyDetail" preferences; on failure the stored tokens stay.
     */
    private static void refreshStravaToken(SharedPreferences prefs, String refreshToken) {
        Context context = MainApplication.mContext;
        Request<String> request = NoHttp.createStringRequest(PartyDetailActivity.STRAVA_TOKEN_URL, RequestMethod.POST);
        request.add("client_id", context.getString(R.string.strava_client_id));
        request.add("client_secret", context.getString(R.string.strava_client_secret));
        request.add("grant_type", "refresh_token");
        request.add("refresh_token", refreshToken);
        Response<String> response = NoHttp.startRequestSync(request);
        if (response == null || !response.isSucceed() || response.get() == null) {
            Log.e(TAG, "Strava token not refreshed");
            return;
        }
        try {
            JSONObject json = new JSONObject(response.get());
            prefs.edit().putString(Constant.Strava_Token, json.getString("access_token"))
                    .putString(Constant.Strava_RefreshToken, json.getString("refresh_token"))
                    .putLong(Constant.Strava_Expires_at, json.getLong("expires_at"))
                    .putLong(Constant.Strava_Expires_in, json.getLong("expires_in"))
                    .apply();
        } catch (JSONException e) {
            Log.e(TAG, "Strava token answer unreadable", e);
        }
    }
}
