/*
 * Holds app-wide constants read directly by other classes: permission request codes, String.format
 * and SimpleDateFormat patterns, service addresses, preference names and keys, action strings,
 * notification ids and a folder name. No logic runs here, so changing a value changes every place
 * that formats, stores or matches against it, and preferences saved under an old key are no longer
 * found under a new one.
 */
package com.belleria.connect.common;

public class Constant {

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Request Permission
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Request codes 1 to 3 are distinct so a permission result callback can tell which request it
     * answers by comparing against them; a new code must not reuse one of these values.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Basic
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String FORMAT_DURATION = "%02d:%02d:%02d";

    /**
     * Clock formats for String.format take int arguments, since %d rejects a double: 1, 5, 9 gives
     * "01:05:09" with FORMAT_DURATION, 5, 9 gives "05:09" here, and the unpadded
     * FORMAT_DURATION_hms gives "1h5m9s".
     */
    public static final String FORMAT_DURATION2 = "%02d:%02d";

    public static final String FORMAT_DURATION_hm = "%dh%dm";

    public static final String FORMAT_DURATION_hms = "%dh%dm%ds";

    public static final String FORMAT_DISTANCE_M = "%.0fm";

    /**
     * Distance and speed formats take one floating-point argument already in the unit shown and
     * convert nothing; metres and feet round to whole numbers, the rest to two decimals, so
     * 3.14159 here gives "3.14km".
     */
    public static final String FORMAT_DISTANCE_KM = "%.2fkm";

    public static final String FORMAT_DISTANCE_FT = "%.0fft";

    public static final String FORMAT_DISTANCE_MI = "%.2fmi";

    public static final String FORMAT_SPEED = "%.2fkm/h";

    public static final String FORMAT_SPEED_MI = "%.2fmi/h";

    /**
     * SimpleDateFormat patterns: the quoted 'T' is a literal letter and Z writes a numeric offset
     * such as +0000, while FORMAT_DATETIME11 has the same shape without an offset, so text parsed
     * with it is read in the formatter's time zone.
     */
    public static final String FORMAT_DATETIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static final String FORMAT_DATETIME1 = "yyyy-MM-dd HH:mm:ss";

    public static final String FORMAT_DATETIME2 = "yyyyMMddHHmmss";

    public static final String FORMAT_DATETIME3 = "yyyy/MM/dd";

    public static final String FORMAT_DATETIME4 = "yyyy/MM/dd HH:mm";

    public static final String FORMAT_DATETIME5 = "yyyyMMdd";

    public static final String FORMAT_DATETIME6 = "EEE";

    public static final String FORMAT_DATETIME7 = "MM/dd";

    public static final String FORMAT_DATETIME8 = "yyyy-MM-dd HH:mm";

    public static final String FORMAT_DATETIME9 = "yyyyMMddHHmm";

    public static final String FORMAT_DATETIME10 = "yyyy_MM_dd_HH_mm_ss";

    public static final String FORMAT_DATETIME11 = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * A single M does not pad the month, so this pattern yields 8 characters for January to
     * September and 9 for October to December; its output cannot be split by fixed positions.
     */
    public static final String FORMAT_DATETIME12 = "MddHHmmss";

    /**
     * Equals 10 to the 18th power, so adding it to a positive long below about 8.2 × 10^18 stays
     * under Long.MAX_VALUE and does not overflow.
     */
    public static final long TrainingPeaks_Db_Serial_Code = 1000000000000000000L;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // API
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int NONE_VALUE = -274;

    /**
     * Unlike most fields here these address strings are not final, so any code can reassign them
     * at run time and later reads see the new value; each _cn field pairs with the field of the
     * same name without the suffix.
     */
    public static String login_url = "https://webapi.vendor.example/moment/login/login.php";

    public static String login_url_cn = "https://cn.tour.vendor.example/moment/login/login.php";

    public static String webapi_url = "https://webapi.vendor.example/moment/api/";

    public static String webapi_url_cn = "https://cn.tour.vendor.example/moment/api/";

    /**
     * Preference strings group by prefix: SharedPreferences_MapSwitch pairs with the key
     * MapSwitch_MapType, whose two defined values are MapType_Google and MapType_OSM, and the unit
     * group follows the same shape with Unit_Kilometers and Unit_Miles.
     */
    public static final String SharedPreferences_MapSwitch = "MapSwitch";

    public static final String MapSwitch_MapType = "MapType";

    public static final String MapType_Google = "Google";

    public static final String MapType_OSM = "OSM";

    public static final String SharedPreferences_UnitSwitch = "UnitSwitch";

    public static final String UnitSwitch_Unit = "Unit";

    public static final String Unit_Kilometers = "Kilometers";

    public static final String Unit_Miles = "Miles";

    public static final String SharedPreferences_Route = "Route";

    public static final String SharedPreferences_PartyDetail = "PartyDetail";

    public static final String Route_Warning_Again = "Warning_Again";

    public static final String SharedPreferences_X2 = "X2";

    public static final String Belleria_Account = "Belleria_Account";

    public static final String Belleria_Token = "Belleria_Token";

    public static final String Belleria_UserId = "Belleria_UserId";

    public static final String Belleria_NickName = "Belleria_NickName";

    public static final String BelleriaCN_Account = "BelleriaCN_Account";

    public static final String BelleriaCN_Token = "BelleriaCN_Token";

    public static final String BelleriaCN_UserId = "BelleriaCN_UserId";

    public static final String BelleriaCN_NickName = "BelleriaCN_NickName";

    public static final String Strava_Token = "Strava_Token";

    public static final String Strava_Id = "Strava_Id";

    public static final String Strava_FirstName = "Strava_FirstName";

    public static final String Strava_LastName = "Strava_LastName";

    public static final String Strava_Email = "Strava_Email";

    public static final String Strava_RefreshToken = "Strava_RefreshToken";

    public static final String Strava_Code = "Strava_Code";

    public static final String Strava_Expires_at = "Strava_Expires_at";

    public static final String Strava_Expires_in = "Strava_Expires_in";

    public static final String Strava_AthleteId = "Strava_AthleteId";

    public static final String TrainingPeaks_access_token = "TrainingPeaks_access_token";

    public static final String TrainingPeaks_refresh_token = "TrainingPeaks_refresh_token";

    public static final String TrainingPeaks_token_type = "TrainingPeaks_token_type";

    public static final String TrainingPeaks_expires_in = "TrainingPeaks_expires_in";

    public static final String TrainingPeaks_scope = "TrainingPeaks_scope";

    public static final String TrainingPeaks_code = "TrainingPeaks_code";

    public static final String TrainingPeaks_Id = "TrainingPeaks_Id";

    public static final String TrainingPeaks_FirstName = "TrainingPeaks_FirstName";

    public static final String TrainingPeaks_LastName = "TrainingPeaks_LastName";

    public static final String TrainingPeaks_Email = "TrainingPeaks_Email";

    public static final String Xingzhe_access_token = "Xingzhe_access_token";

    public static final String Xingzhe_token_type = "Xingzhe_token_type";

    public static final String Xingzhe_expires_in = "Xingzhe_expires_in";

    public static final String Xingzhe_scope = "Xingzhe_scope";

    public static final String Xingzhe_code = "Xingzhe_code";

    public static final String Xingzhe_refresh_token = "Xingzhe_refresh_token";

    public static final String Xingzhe_Id = "Xingzhe_Id";

    public static final String Xingzhe_UserName = "Xingzhe_UserName";

    public static String ACTION_CREATE_NEW_ROUTE = "action_create_new_route";

    public static String ACTION_DOWNLOADED_NEW_ROUTE = "action_downloaded_new_route";

    public static String ACTION_DOWNLOADED_NEW_TRAINING = "action_downloaded_new_training";

    public static final String TRAINING_API_V1 = "http://training.vendor.example/training/api/v1/plans";

    /**
     * Posting a notification with an id already shown replaces that notification, so upload and
     * download use different ids, and ids 1 to 5 below give each upload target its own value so
     * their notifications do not replace one another.
     */
    public static final int NOTIFICATION_ID_UPLOAD = 17070301;

    public static final int NOTIFICATION_ID_DOWNLOAD = 17070302;

    public static final int NotificationID_Upload_Strava = 1;

    public static final int NotificationID_Upload_Belleria = 2;

    public static final int NotificationID_Upload_BelleriaCN = 3;

    public static final int NotificationID_Upload_Trainingpeak = 4;

    public static final int NotificationID_Upload_Xingzhe = 5;

    public static String FOLDER_RouteDownload = "RouteDownload";
}
