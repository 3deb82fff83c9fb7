/*
 * Holds the SQLite schema for a local database as string constants: table names, per-table column
 * names, CREATE TABLE statements built from those names, and ALTER TABLE statements that add later
 * columns. The CREATE strings concatenate the column constants, so renaming a constant renames the
 * column for new databases, while the ALTER strings hard-code their table and column names and
 * must be edited by hand to match. Every column that an ALTER adds is already present in the
 * matching CREATE statement, so a freshly created database and one brought up through the ALTERs
 * end with the same column set. The class has no methods or mutable state, only these constants.
 */
package com.belleria.connect.db;

public class DataBaseParameter {

    /**
     * Schema version for the database file named below; a new column needs both a CREATE change
     * for new files and a matching ALTER string for files built at an earlier version.
     */
    public static final int DB_VERSION = 9;
    public static final String DB_NAME = "SportLink.db";
    // common column
    public static final String COMMON_COLUMN_ID = "_id";
    public static final String COMMON_COLUMN_RESERVE1 = "_reserve1";
    public static final String COMMON_COLUMN_RESERVE2 = "_reserve2";
    public static final String COMMON_COLUMN_RESERVE3 = "_reserve3";
    /**
     * The update and create time columns appear only in the route table; both default to local
     * wall-clock time via DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME'), applied only at insert, and
     * nothing in the schema refreshes the update time when a row changes.
     */
    public static final String COMMON_COLUMN_UPDATE_DATETIME = "_updatetime";
    public static final String COMMON_COLUMN_CREATE_DATETIME = "_createtime";
    /**
     * _timestamp is the primary key of the record table and the link column of the record detail
     * table, so one value ties a record row to its detail rows.
     */
    public static final String COMMON_COLUMN_TIME_STAMP = "_timestamp";
    // table name
    public static final String Table_Route = "Table_Route";
    public static final String Table_Data = "Table_Data";
    public static final String Table_Topics = "Table_Topics";
    public static final String Table_Items = "Table_Items";
    /**
     * Table_Step and Table_Steps are separate tables whose names differ by one letter: Table_Step
     * holds per-step min/max targets and Table_Steps holds a loop count and step list, so check
     * the letter when picking a constant.
     */
    public static final String Table_Step = "Table_Step";
    public static final String Table_Steps = "Table_Steps";
    public static final String Table_Party = "Table_Party";
    public static final String Table_Party_syncLog = "Table_Party_syncLog";
    public static final String Table_Usage = "Table_Usage";
    public static final String Table_Device = "Table_Device";
    public static final String Table_Record = "Table_Record";
    public static final String Table_Mapping_Record_Detail = "Table_Mapping_Record_Detail";
    /**
     * The stored name ends in lowercase status while the constant ends in Status; SQLite matches
     * table names case-insensitively, so either spelling works in raw SQL.
     */
    public static final String Table_Upload_Status = "Table_Upload_status";
    public static final String Table_CacheFile = "Table_CacheFile";

    /**
     * Each ALTER adds one column with a default that SQLite supplies for every existing row;
     * SQLite rejects ADD COLUMN for a column that already exists, so these may only run against a
     * database created before the column existed, never after a fresh CREATE.
     */
    public static final String DATABASE_ALTER_DATA_1 = "ALTER TABLE Table_Data ADD COLUMN _version TEXT DEFAULT '-1'";
    public static final String DATABASE_ALTER_DATA_2 = "ALTER TABLE Table_Data ADD COLUMN _distance INT DEFAULT '-1'";
    public static final String DATABASE_ALTER_TOPICS_1 = "ALTER TABLE Table_Topics ADD COLUMN _workoutDatetime TEXT DEFAULT ''";
    public static final String DATABASE_ALTER_STEP_1 = "ALTER TABLE Table_Step ADD COLUMN _distance INT DEFAULT '-1'";
    public static final String DATABASE_ALTER_STEP_2 = "ALTER TABLE Table_Step ADD COLUMN _spdMin INT DEFAULT '-1'";
    public static final String DATABASE_ALTER_STEP_3 = "ALTER TABLE Table_Step ADD COLUMN _spdMax INT DEFAULT '-1'";
    public static final String DATABASE_ALTER_STEPS_1 = "ALTER TABLE Table_Steps ADD COLUMN _title TEXT DEFAULT ''";
    /**
     * The TEAM series all target the record table; each default matches the one in the record
     * CREATE statement, so an upgraded row reads like a fresh one, for example 0 for
     * _normalized_power and -274 for _oca.
     */
    public static final String DATABASE_ALTER_TEAM_1 = "ALTER TABLE Table_Record ADD COLUMN _normalized_power INT DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_2 = "ALTER TABLE Table_Record ADD COLUMN _training_stress_score DOUBLE DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_3 = "ALTER TABLE Table_Record ADD COLUMN _intensity_factor DOUBLE DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_4 = "ALTER TABLE Table_Record ADD COLUMN _avg_left_pedal_smoothness DOUBLE DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_5 = "ALTER TABLE Table_Record ADD COLUMN _avg_right_pedal_smoothness DOUBLE DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_6 = "ALTER TABLE Table_Record ADD COLUMN _avg_left_torque_effectiveness DOUBLE DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_7 = "ALTER TABLE Table_Record ADD COLUMN _avg_right_torque_effectiveness DOUBLE DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_8 = "ALTER TABLE Table_Record ADD COLUMN _left_right_balance INT DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_9 = "ALTER TABLE Table_Record ADD COLUMN _zonesTarget_MaxHeartRate INT DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_10 = "ALTER TABLE Table_Record ADD COLUMN _zonesTarget_FTP INT DEFAULT 0";
    public static final String DATABASE_ALTER_TEAM_11 = "ALTER TABLE Table_Record ADD COLUMN _deviceSeries TEXT DEFAULT ''";
    public static final String DATABASE_ALTER_TEAM_12 = "ALTER TABLE Table_Record ADD COLUMN _oca DOUBLE DEFAULT -274";
    public static final String DATABASE_ALTER_TEAM_13 = "ALTER TABLE Table_Record ADD COLUMN _ocp DOUBLE DEFAULT -274";
    /**
     * The defaults of 1 for _isSuccessful and empty text for _msg mean sync log rows written
     * before these columns existed read as successful with no message.
     */
    public static final String DATABASE_ALTER_Party_syncLog = "ALTER TABLE Table_Party_syncLog ADD COLUMN _isSuccessful INT DEFAULT 1";
    public static final String DATABASE_ALTER_Party_syncLog2 = "ALTER TABLE Table_Party_syncLog ADD COLUMN _msg TEXT DEFAULT ''";

    // other variable
    public static final int dataEnable = 0;
    public static final int dataDisable = 171121;
    /**
     * These resolve to the same _id and _dataId strings used by the topic-table constants, so they
     * name identical columns.
     */
    public static final String planTable_id = "_id";
    public static final String planTable_dataId = "_dataId";
    public static final String routeTable_id = "_id";
    public static final String routeTable_dataId = "_dataId";

    // route table column
    public static final String Route_id = COMMON_COLUMN_ID;
    public static final String Route_type = "_type";
    public static final String Route_name = "_name";
    public static final String Route_distance = "_distance";
    public static final String Route_ascent = "_ascent";
    public static final String Route_descent = "_descent";
    public static final String Route_difficulty = "_difficulty";
    public static final String Route_thumbnail = "_thumbnail";
    public static final String Route_filePath = "_filePath";

    // table data column
    public static final String Data_id = COMMON_COLUMN_ID;
    /**
     * Together with _id this column forms the UNIQUE key of the data table, so one id can exist
     * once per type.
     */
    public static final String Data_type = "_type";
    public static final String Data_title = "_title";
    public static final String Data_week = "_week";
    public static final String Data_level = "_level";
    public static final String Data_sport = "_sport";
    public static final String Data_accessories = "_accessories";
    public static final String Data_duration = "_duration";
    public static final String Data_distance = "_distance";
    public static final String Data_description = "_description";
    public static final String Data_image = "_image";
    public static final String Data_coach = "_coach";
    public static final String Data_updateDatetime = "_updateDatetime";
    public static final String Data_topics = "_topics";
    public static final String Data_jsonFilePath = "_jsonFilePath";
    public static final String Data_startTime = "_startTime";
    /**
     * The Java name differs from the stored column name _version. A fresh table declares it INT
     * DEFAULT '-1', and INT affinity stores that default as the integer -1, while the ALTER
     * declares it TEXT, where the same default stays the text '-1'; the stored form therefore
     * depends on how the table came to exist.
     */
    public static final String Data_jsonversion = "_version";
    /**
     * Short string codes that differ in length, and X is a prefix of XCN, so they must be compared
     * whole; a startsWith check on X would also match XCN.
     */
    public static final String TYPE_Belleria = "X";
    public static final String TYPE_MyRoute = "MR";
    public static final String TYPE_MyTraining = "MT";
    public static final String TYPE_GoogleFit = "GF";
    public static final String TYPE_Strava = "S";
    public static final String TYPE_BelleriaCN = "XCN";
    public static final String TYPE_TrainingPeaks = "TP";
    public static final String TYPE_Xingzhe = "XZ";
    public static final String TYPE_EXTERNAL_IMPORT = "EXT";
    public static final String TYPE_RenewToken = "RenewToken";

    // table topic column
    public static final String Topic_id = COMMON_COLUMN_ID;
    /**
     * Added to older databases by DATABASE_ALTER_TOPICS_1 with the same empty-text default used in
     * the CREATE statement.
     */
    public static final String Topic_workoutDatetime = "_workoutDatetime";
    public static final String Topic_week = "_week";
    public static final String Topic_day = "_day";
    public static final String Topic_title = "_title";
    public static final String Topic_level = "_level";
    public static final String Topic_items = "_items";
    /**
     * Like _topicsId, _itemId and _stepsId below, this link column is TEXT DEFAULT 0: TEXT
     * affinity stores the default as the string '0', and no foreign key is declared, so links hold
     * only by the values written and deleting a parent row leaves its children in place.
     */
    public static final String Topic_dataId = "_dataId";
    public static final String Topic_startTime = "_startTime";
    public static final String Topic_endTime = "_endTime";

    // table Items column
    public static final String Items_id = COMMON_COLUMN_ID;
    /**
     * The item table requires a title; an insert without one fails the NOT NULL constraint instead
     * of storing a default.
     */
    public static final String Items_title = "_title";
    public static final String Items_description = "_description";
    public static final String Items_steps = "_steps";
    public static final String Items_goal = "_goal";
    public static final String Items_topicsId = "_topicsId";

    // table Steps column
    public static final String Steps_title = "_title";
    public static final String Steps_loop = "_loop";
    public static final String Steps_step = "_step";
    public static final String Steps_break = "_break";
    /**
     * In both the Steps and Step tables _id is INT DEFAULT 0 with neither NOT NULL nor UNIQUE, so
     * rows inserted without an id all get 0 and duplicates are accepted.
     */
    public static final String Steps_id = COMMON_COLUMN_ID;
    public static final String Steps_itemId = "_itemId";

    // table step column
    public static final String Step_title = "_title";
    /**
     * Targets come as min/max pairs for ftp, hrm, rpm, spd and gearRatio; in the CREATE statement
     * distance and the spd pair default to -1 while the other numeric columns default to 0.
     */
    public static final String Step_duration = "_duration";
    public static final String Step_pace = "_pace";
    public static final String Step_range = "_range";
    public static final String Step_distance = "_distance";
    public static final String Step_ftpMin = "_ftpMin";
    public static final String Step_ftpMax = "_ftpMax";
    public static final String Step_hrmMin = "_hrmMin";
    public static final String Step_hrmMax = "_hrmMax";
    public static final String Step_rpmMin = "_rpmMin";
    public static final String Step_rpmMax = "_rpmMax";
    public static final String Step_spdMin = "_spdMin";
    public static final String Step_spdMax = "_spdMax";
    public static final String Step_gearRatioMin = "_gearRatioMin";
    public static final String Step_gearRatioMax = "_gearRatioMax";
    public static final String Step_id = COMMON_COLUMN_ID;
    public static final String Step_stepsId = "_stepsId";

    // table party column
    public static final String Party_id = COMMON_COLUMN_ID;
    /**
     * Party _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert and never
     * hands out the id of a deleted row again; only _name must be supplied.
     */
    public static final String Party_name = "_name";
    public static final String Party_loginStatus = "_loginStatus";
    /**
     * LONG is not a SQLite type keyword; under SQLite's affinity rules it gets NUMERIC affinity,
     * which still stores whole numbers as integers.
     */
    public static final String Party_lastSyncTime = "_lastSyncTime";
    public static final String Party_isAutoUpload = "_isAutoUpload";
    public static final String Party_isGetRoute = "_isGetRoute";
    public static final String Party_isGetCourse = "_isGetCours";

    // table party syncLog column
    public static final String Party_syncLog_id = COMMON_COLUMN_ID;
    public static final String Party_syncLog_type = "_type";
    public static final String Party_syncLog_status = "_status";
    public static final String Party_syncLog_msg = "_msg";
    public static final String Party_syncLog_startTime = "_startTime";
    public static final String Party_syncLog_log = "_log";
    public static final String Party_syncLog_filePath = "_filePath";
    public static final String Party_syncLog_isSuccessful = "_isSuccessful";


    // table usage column
    public static final String Usage_SN = "_sn";
    public static final String Usage_Time = "_time";

    // table device column
    public static final String Device_Name = "_name";
    /**
     * Device type is a required INT; the WiFi id and BLE address columns have no default and may
     * be NULL.
     */
    public static final String Device_Type = "_type";
    public static final String Device_WiFi_ID = "_wifi_id";
    public static final String Device_BLE_Mac = "_ble_mac";
    /**
     * The sync, call and SMS BOOLEAN columns default to 1, so a new device row starts with all
     * three switched on; SQLite keeps them as the integers 1 and 0.
     */
    public static final String Device_Data_Sync = "_data_sync";
    public static final String Device_Notification_Call = "_call";
    public static final String Device_Notification_SMS = "_sms";
    public static final String Device_Last_Status = "_status";
    public static final String Device_Last_Status_Timestamp = "_status_time";
    public static final String Device_Created_Timestamp = "_created_time";
    public static final String Device_Last_Modified_Timestamp = "_last_modified_time";

    // table record column
    public static final String Record_type = "_type";
    public static final String Record_totalTime = "_totalTime";
    public static final String Record_movingTime = "_movingTime";
    public static final String Record_distance = "_distance";
    public static final String Record_dataPath = "_dataPath";
    public static final String Record_avgSpeed = "_avgSpeed";
    public static final String Record_maxSpeed = "_maxSpeed";
    public static final String Record_avgHeartRate = "_avgHeartRate";
    public static final String Record_maxHeartRate = "_maxHeartRate";
    public static final String Record_avgCadence = "_avgCadence";
    public static final String Record_maxCadence = "_maxCadence";
    public static final String Record_avgPower = "_avgPower";
    /**
     * The stored column for max power is _maxmaxPower, unlike the other _max columns, so raw SQL
     * must use this exact string.
     */
    public static final String Record_maxPower = "_maxmaxPower";
    public static final String Record_avgAltitude = "_avgAltitude";
    public static final String Record_maxAltitude = "_maxAltitude";
    public static final String Record_avgTemperature = "_avgTemperature";
    public static final String Record_maxTemperature = "_maxTemperature";
    public static final String Record_totalAscent = "_totalAscent";
    public static final String Record_totalDescent = "_totalDescent";
    public static final String Record_normalized_power = "_normalized_power";
    public static final String Record_training_stress_score = "_training_stress_score";
    public static final String Record_intensity_factor = "_intensity_factor";
    public static final String Record_avg_left_pedal_smoothness = "_avg_left_pedal_smoothness";
    public static final String Record_avg_right_pedal_smoothness = "_avg_right_pedal_smoothness";
    public static final String Record_avg_left_torque_effectiveness = "_avg_left_torque_effectiveness";
    public static final String Record_avg_right_torque_effectiveness = "_avg_right_torque_effectiveness";
    public static final String Record_left_right_balance = "_left_right_balance";
    public static final String Record_zonesTarget_MaxHeartRate = "_zonesTarget_MaxHeartRate";
    public static final String Record_zonesTarget_FTP = "_zonesTarget_FTP";
    public static final String Record_deviceSeries = "_deviceSeries";
    /**
     * Both default to -274 in the CREATE statement and in the ALTERs, so old and new rows share
     * the same fallback value.
     */
    public static final String Record_oca = "_oca";
    public static final String Record_ocp = "_ocp";
    /**
     * Consecutive codes 0 to 8 for detail rows; once written to an INT column a code cannot be
     * renumbered without old rows reading as another kind, e.g. a row saved as 1 for speed would
     * read as whatever then holds 1.
     */
    public static final int RECORD_DETAIL_TYPE_DISTANCE = 0;
    public static final int RECORD_DETAIL_TYPE_SPEED = 1;
    public static final int RECORD_DETAIL_TYPE_HEART_RATE = 2;
    public static final int RECORD_DETAIL_TYPE_CANDENCE = 3;
    public static final int RECORD_DETAIL_TYPE_POWER = 4;
    public static final int RECORD_DETAIL_TYPE_ALTITUDE = 5;
    public static final int RECORD_DETAIL_TYPE_TEMPERATURE = 6;
    public static final int RECORD_DETAIL_TYPE_LOCATION = 7;
    public static final int RECORD_DETAIL_TYPE_LAP_INFO = 8;
    /**
     * RECORD_TYPE_RIDE equals the 0 default of the record _type column, so a record inserted
     * without a type counts as a ride; Record_Type_X3 is the only other value defined here.
     */
    public static final int RECORD_TYPE_RIDE = 0;
    public static final int Record_Type_X3 = 1;

    // table record detail column
    public static final String RecordDetail_type = "_detail_type";
    public static final String RecordDetail_data = "_detail_data";

    // table upload status column
    public static final String Upload_FileName = "_fileName";
    public static final String Upload_FilePath = "_filePath";
    public static final String Upload_StravaUpload = "_stravaUpload";
    public static final String Upload_GoogleFitUpload = "_googleFitUpload";
    public static final String Upload_AppleHealthUpload = "_appleHealthUpload";
    public static final String Upload_TrainingPeaks = "_TrainingPeaksUpload";
    public static final String Upload_BelleriaUpload = "_belleriaUpload";

    // table cache file status column
    public static final String CacheFile_type = "_type";
    public static final String CacheFile_id = COMMON_COLUMN_ID;
    public static final String CacheFile_fileName = "_fileName";
    public static final String CacheFile_targetDeviceName = "_toDeviceName";
    public static final String CacheFile_targetDeviceID = "_toDeviceID";
    public static final String CacheFile_createTime = "_createTime";
    public static final String CacheFile_status = "_status";
    public static final String CacheFile_statusTime = "_statusTime";

    /**
     * Built by string concatenation when the class loads. The trailing UNIQUE(_id, _type) lets ids
     * repeat across types: ('42','MR') and ('42','S') coexist, while a second ('42','MR') violates
     * the constraint.
     */
    public static final String Create_Table_Route = "CREATE TABLE ["+ Table_Route +"] ("+
            "["+Route_id +"] TEXT NOT NULL ,"+
            "["+Route_type +"] TEXT NOT NULL ,"+
            "["+Route_name +"] TEXT DEFAULT '',"+
            "["+Route_distance +"] DOUBLE DEFAULT 0,"+
            "["+Route_ascent +"] DOUBLE DEFAULT 0,"+
            "["+Route_descent +"] DOUBLE DEFAULT 0,"+
            "["+Route_difficulty +"] INT DEFAULT 0,"+
            "["+Route_thumbnail +"] TEXT DEFAULT '',"+
            "["+Route_filePath +"] TEXT DEFAULT '',"+
            "["+COMMON_COLUMN_UPDATE_DATETIME +"] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME')),"+
            "["+COMMON_COLUMN_CREATE_DATETIME +"] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME')),"+
            "UNIQUE ("+Route_id+","+Route_type+"))";


    /**
     * _id here is INT DEFAULT 0 and may be omitted; with UNIQUE(_id, _type), a second row of the
     * same type inserted without an id collides with the first at 0.
     */
    public static final String Create_Table_Data = "CREATE TABLE ["+ Table_Data +"] ("+
            "["+ Data_id +"] INT DEFAULT 0,"+
            "["+ Data_type +"] TEXT NOT NULL ,"+
            "["+ Data_title +"] TEXT NOT NULL,"+
            "["+ Data_week +"] INT DEFAULT 0,"+
            "["+ Data_level +"]  INT DEFAULT 0,"+
            "["+ Data_sport +"] TEXT DEFAULT '',"+
            "["+ Data_accessories +"] TEXT DEFAULT '',"+
            "["+ Data_duration +"] TEXT DEFAULT '',"+
            "["+ Data_distance +"] INT DEFAULT -1,"+
            "["+ Data_description +"] TEXT DEFAULT '',"+
            "["+ Data_image +"] TEXT DEFAULT'',"+
            "["+ Data_coach +"] TEXT DEFAULT '',"+
            "["+ Data_updateDatetime +"] TEXT DEFAULT '',"+
            "["+ Data_topics +"] TEXT DEFAULT '',"+
            "["+ Data_jsonFilePath +"] TEXT DEFAULT '',"+
            "["+ Data_startTime +"] TEXT DEFAULT '',"+
            "["+ Data_jsonversion +"] INT DEFAULT '-1',"+
            "UNIQUE ("+Data_id+","+Data_type+"))";

    /**
     * Topic _id is INT NOT NULL but not unique, so the same topic id may appear in several rows.
     */
    public static final String Create_Table_Topics = "CREATE TABLE ["+ Table_Topics +"] ("+
            "["+ Topic_id +"] INT NOT NULL,"+
            "["+ Topic_workoutDatetime +"] TEXT DEFAULT '',"+
            "["+ Topic_week +"] INT DEFAULT 0,"+
            "["+ Topic_day +"] INT DEFAULT 0,"+
            "["+ Topic_title +"] TEXT DEFAULT '',"+
            "["+ Topic_level +"] INT DEFAULT 0,"+
            "["+ Topic_items +"] TEXT DEFAULT '',"+
            "["+ Topic_dataId +"] TEXT DEFAULT 0)";

    /**
     * Items require both _id and _title; as with topics, nothing makes _id unique.
     */
    public static final String Create_Table_Items = "CREATE TABLE ["+ Table_Items +"] ("+
            "["+ Items_id +"] INT NOT NULL,"+
            "["+ Items_title +"] TEXT NOT NULL,"+
            "["+ Items_description +"] TEXT DEFAULT '',"+
            "["+ Items_steps +"] TEXT DEFAULT '',"+
            "["+ Items_goal +"] TEXT DEFAULT '',"+
            "["+ Items_topicsId +"] TEXT DEFAULT 0)";

    /**
     * Every column has a default, so an insert giving no values succeeds with an empty title, loop
     * 0, _id 0 and _itemId '0'.
     */
    public static final String Create_Table_Steps = "CREATE TABLE ["+ Table_Steps +"] ("+
            "["+ Steps_title +"] TEXT DEFAULT '',"+
            "["+ Steps_loop +"] INT DEFAULT 0,"+
            "["+ Steps_step +"] TEXT DEFAULT '',"+
            "["+ Steps_break +"] TEXT DEFAULT '',"+
            "["+ Steps_id +"] INT DEFAULT 0,"+
            "["+ Steps_itemId +"] TEXT DEFAULT 0)";

    /**
     * Only _title is required here; every target column falls back to its default when omitted.
     */
    public static final String Create_Table_Step ="CREATE TABLE ["+ Table_Step  +"] ("+
            "["+ Step_title   +"] TEXT NOT NULL,"+
            "["+ Step_duration   +"] INT DEFAULT 0,"+
            "["+ Step_distance   +"] INT DEFAULT -1,"+
            "["+ Step_ftpMin   +"] INT DEFAULT 0,"+
            "["+ Step_ftpMax   +"] INT DEFAULT 0,"+
            "["+ Step_hrmMin   +"] INT DEFAULT 0,"+
            "["+ Step_hrmMax   +"] INT DEFAULT 0,"+
            "["+ Step_rpmMin   +"] INT DEFAULT 0,"+
            "["+ Step_rpmMax   +"] INT DEFAULT 0,"+
            "["+ Step_spdMin   +"] INT DEFAULT -1,"+
            "["+ Step_spdMax   +"] INT DEFAULT -1,"+
            "["+ Step_gearRatioMin   +"] INT DEFAULT 0,"+
            "["+ Step_gearRatioMax   +"] INT DEFAULT 0,"+
            "["+ Step_id   +"] INT DEFAULT 0,"+
            "["+ Step_stepsId   +"] TEXT DEFAULT 0)";

    /**
     * The three _is flag columns are INT values defaulting to 0, and _lastSyncTime starts at 0
     * until a sync time is written.
     */
    public static final String Create_Table_Party ="CREATE TABLE ["+ Table_Party  +"] ("+
            "["+ Party_id   +"] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
            "["+ Party_name +"] TEXT NOT NULL,"+
            "["+ Party_loginStatus +"] INT DEFAULT 0,"+
            "["+ Party_lastSyncTime +"] LONG DEFAULT 0,"+
            "["+ Party_isAutoUpload +"] INT DEFAULT 0 ,"+
            "["+ Party_isGetRoute +"] INT DEFAULT 0,"+
            "["+ Party_isGetCourse +"] INT DEFAULT 0)";

    public static final String Create_Table_Party_syncLog = "CREATE TABLE ["+ Table_Party_syncLog  +"] ("+
                    "["+Party_syncLog_id +"] TEXT NOT NULL,"+
                    "["+Party_syncLog_type +"] TEXT NOT NULL,"+
                    "["+Party_syncLog_status +"] INT NOT NULL ,"+
                    "["+Party_syncLog_startTime +"] LONG NOT NULL,"+
                    "["+Party_syncLog_log +"] TEXT NOT NULL,"+
                    "["+Party_syncLog_filePath +"] TEXT," +
                    "["+Party_syncLog_msg +"] TEXT DEFAULT '',"+
                    "["+Party_syncLog_isSuccessful +"] INT DEFAULT 1)";

    public static final String Create_Table_Usage = "CREATE TABLE ["+ Table_Usage +"] ("+
            "["+ Usage_SN +"] TEXT NOT NULL,"+
            "["+ Usage_Time +"] LONG DEFAULT 0)";

    /**
     * Only name and type are required; the status and timestamp columns default to 0 rather than
     * the current time, so they hold 0 until set.
     */
    public static final String Create_Table_Device = "CREATE TABLE ["+ Table_Device +"] ("+
            "["+Device_Name+"] TEXT NOT NULL,"+
            "["+Device_Type+"] INT NOT NULL,"+
            "["+Device_WiFi_ID+"] TEXT,"+
            "["+Device_BLE_Mac+"] TEXT,"+
            "["+Device_Data_Sync+"] BOOLEAN DEFAULT 1,"+
            "["+Device_Notification_Call+"] BOOLEAN DEFAULT 1,"+
            "["+Device_Notification_SMS+"] BOOLEAN DEFAULT 1,"+
            "["+Device_Last_Status+"] INT DEFAULT 0,"+
            "["+Device_Last_Status_Timestamp+"] LONG DEFAULT 0,"+
            "["+Device_Created_Timestamp+"] LONG DEFAULT 0,"+
            "["+Device_Last_Modified_Timestamp+"] LONG DEFAULT 0)";

    /**
     * _timestamp LONG PRIMARY KEY is not an INTEGER PRIMARY KEY, so SQLite keeps it as a separate
     * unique column beside the rowid, and inserting a second record with the same timestamp fails
     * the key constraint.
     */
    public static final String Create_Table_Record = "CREATE TABLE ["+Table_Record +"] ("+
             "["+COMMON_COLUMN_TIME_STAMP +"] LONG PRIMARY KEY,"+
             "["+Record_type +"] INT DEFAULT 0,"+
             "["+Record_totalTime +"] LONG DEFAULT 0,"+
             "["+Record_movingTime +"] LONG DEFAULT 0,"+
             "["+Record_distance +"] DOUBLE DEFAULT 0,"+
             "["+Record_dataPath +"] TEXT DEFAULT '',"+
             "["+Record_avgSpeed +"] DOUBLE DEFAULT 0,"+
             "["+Record_maxSpeed +"] DOUBLE DEFAULT 0,"+
             "["+Record_avgHeartRate +"] INT DEFAULT 0,"+
             "["+Record_maxHeartRate +"] INT DEFAULT 0,"+
             "["+Record_avgCadence +"] INT DEFAULT 0,"+
             "["+Record_maxCadence +"] INT DEFAULT 0,"+
             "["+Record_avgPower +"] INT DEFAULT 0,"+
             "["+Record_maxPower +"] INT DEFAULT 0,"+
             "["+Record_avgAltitude +"] DOUBLE DEFAULT 0,"+
             "["+Record_maxAltitude +"] DOUBLE DEFAULT 0,"+
             "["+Record_avgTemperature +"] DOUBLE DEFAULT 0,"+
             "["+Record_maxTemperature +"] DOUBLE DEFAULT 0,"+
             "["+Record_totalAscent +"] INT DEFAULT 0,"+
             "["+Record_totalDescent +"] INT DEFAULT 0,"+
             "["+Record_normalized_power +"] INT DEFAULT 0,"+
             "["+Record_training_stress_score +"] DOUBLE DEFAULT 0,"+
             "["+Record_intensity_factor +"] DOUBLE DEFAULT 0,"+
             "["+Record_avg_left_pedal_smoothness +"] DOUBLE DEFAULT 0,"+
             "["+Record_avg_right_pedal_smoothness +"] DOUBLE DEFAULT 0,"+
             "["+Record_avg_left_torque_effectiveness +"] DOUBLE DEFAULT 0,"+
             "["+Record_avg_right_torque_effectiveness +"] DOUBLE DEFAULT 0,"+
             "["+Record_left_right_balance +"] INT DEFAULT 0,"+
             "["+Record_zonesTarget_MaxHeartRate +"] INT DEFAULT 0,"+
             "["+Record_zonesTarget_FTP +"] INT DEFAULT 0,"+
             "["+Record_deviceSeries +"] TEXT DEFAULT '',"+
             "["+Record_oca +"] DOUBLE DEFAULT -274,"+
             "["+Record_ocp +"] DOUBLE DEFAULT -274)";

    /**
     * All three columns are NOT NULL and there is no key, so several rows can share a timestamp
     * and type, and deleting a record row does not remove its detail rows.
     */
    public static final String Create_Table_Mapping_Record_Detail = "CREATE TABLE ["+Table_Mapping_Record_Detail +"] ("+
            "["+COMMON_COLUMN_TIME_STAMP +"] LONG NOT NULL,"+
            "["+RecordDetail_type +"] INT NOT NULL,"+
            "["+RecordDetail_data +"] BLOB NOT NULL)";

    public static final String Create_Table_Upload_Status = "CREATE TABLE ["+Table_Upload_Status+"] ("+
            "["+Upload_FileName+"] TEXT NOT NULL,"+
            "["+Upload_FilePath+"] TEXT NOT NULL,"+
            "["+Upload_StravaUpload+"] LONG DEFAULT 0,"+
            "["+Upload_GoogleFitUpload+"] LONG DEFAULT 0,"+
            "["+Upload_TrainingPeaks+"] LONG DEFAULT 0,"+
            "["+Upload_BelleriaUpload+"] LONG DEFAULT 0)";

    /**
     * _status, _createTime and _statusTime all default to 0, so a new row reads as status 0 with
     * zero times until updated.
     */
    public static final String Create_Table_CacheFile = "CREATE TABLE ["+Table_CacheFile+"] ("+
            "["+CacheFile_type+"] TEXT NOT NULL,"+
            "["+CacheFile_id+"] TEXT NOT NULL,"+
            "["+CacheFile_fileName+"] TEXT DEFAULT '',"+
            "["+CacheFile_targetDeviceName+"] TEXT DEFAULT '',"+
            "["+CacheFile_targetDeviceID+"] TEXT DEFAULT '',"+
            "["+CacheFile_createTime+"] LONG DEFAULT 0,"+
            "["+CacheFile_status+"] INT DEFAULT 0,"+
            "["+CacheFile_statusTime+"] LONG DEFAULT 0)";
}
