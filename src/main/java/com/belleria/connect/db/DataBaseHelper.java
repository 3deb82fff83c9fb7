/*
 * Defines and migrates the app's local SQLite schema through the platform's SQLiteOpenHelper. When
 * no database file exists, onCreate builds every table directly in its latest form; when the
 * stored version is lower than the one given to the constructor, onUpgrade instead runs ALTER
 * TABLE steps to bring older tables to that same form. The two paths have to stay in step: a
 * column added in one must be added in the other, or fresh installs and upgraded installs end up
 * with different tables. tabIsExist checks sqlite_master and is used by the upgrade path before
 * creating a table it may lack.
 */
package com.belleria.connect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belleria.connect.common.Loog;

/**
 * Data base Helper
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private Context mContext;

    public DataBaseHelper(Context context) {
        // The version passed here is what the platform compares with the stored one; a new
        // migration block in onUpgrade is only reached after this number is raised past its check.
        super(context, "SportLink.db", null, 9);
        mContext = context;

    }

    /**
     * Runs only when the database file does not exist yet, so onUpgrade is never called on that
     * path and each table here must already include every column the upgrade steps add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Loog.d("dbCreate");
        // Rows are unique on the (_id, _type) pair, so inserting a second route with the same pair
        // fails and SQLiteDatabase.insert returns -1 instead of adding a row.
        db.execSQL("CREATE TABLE [Table_Route] ([_id] TEXT NOT NULL ,[_type] TEXT NOT NULL ,"
                + "[_name] TEXT DEFAULT '',"
                + "[_distance] DOUBLE DEFAULT 0,"
                + "[_ascent] DOUBLE DEFAULT 0,"
                + "[_descent] DOUBLE DEFAULT 0,"
                + "[_difficulty] INT DEFAULT 0,"
                + "[_thumbnail] TEXT DEFAULT '',"
                + "[_filePath] TEXT DEFAULT '',"
                + "[_updatetime] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME')),"
                + "[_createtime] DATETIME DEFAULT (DATETIME(CURRENT_TIMESTAMP, 'LOCALTIME')),UNIQUE (_id,_type))");
        // _timestamp is the primary key, allowing one record per timestamp; _oca and _ocp default
        // to -274, the same default the version 9 upgrade gives them.
        db.execSQL("CREATE TABLE [Table_Record] ([_timestamp] LONG PRIMARY KEY,"
                + "[_type] INT DEFAULT 0,"
                + "[_totalTime] LONG DEFAULT 0,"
                + "[_movingTime] LONG DEFAULT 0,"
                + "[_distance] DOUBLE DEFAULT 0,"
                + "[_dataPath] TEXT DEFAULT '',"
                + "[_avgSpeed] DOUBLE DEFAULT 0,"
                + "[_maxSpeed] DOUBLE DEFAULT 0,"
                + "[_avgHeartRate] INT DEFAULT 0,"
                + "[_maxHeartRate] INT DEFAULT 0,"
                + "[_avgCadence] INT DEFAULT 0,"
                + "[_maxCadence] INT DEFAULT 0,"
                + "[_avgPower] INT DEFAULT 0,"
                + "[_maxmaxPower] INT DEFAULT 0,"
                + "[_avgAltitude] DOUBLE DEFAULT 0,"
                + "[_maxAltitude] DOUBLE DEFAULT 0,"
                + "[_avgTemperature] DOUBLE DEFAULT 0,"
                + "[_maxTemperature] DOUBLE DEFAULT 0,"
                + "[_totalAscent] INT DEFAULT 0,"
                + "[_totalDescent] INT DEFAULT 0,"
                + "[_normalized_power] INT DEFAULT 0,"
                + "[_training_stress_score] DOUBLE DEFAULT 0,"
                + "[_intensity_factor] DOUBLE DEFAULT 0,"
                + "[_avg_left_pedal_smoothness] DOUBLE DEFAULT 0,"
                + "[_avg_right_pedal_smoothness] DOUBLE DEFAULT 0,"
                + "[_avg_left_torque_effectiveness] DOUBLE DEFAULT 0,"
                + "[_avg_right_torque_effectiveness] DOUBLE DEFAULT 0,"
                + "[_left_right_balance] INT DEFAULT 0,"
                + "[_zonesTarget_MaxHeartRate] INT DEFAULT 0,"
                + "[_zonesTarget_FTP] INT DEFAULT 0,"
                + "[_deviceSeries] TEXT DEFAULT '',"
                + "[_oca] DOUBLE DEFAULT -274,"
                + "[_ocp] DOUBLE DEFAULT -274)");
        // No key or uniqueness constraint is declared, so several detail rows, even exact
        // duplicates, can share one _timestamp and _detail_type.
        db.execSQL("CREATE TABLE [Table_Mapping_Record_Detail] ([_timestamp] LONG NOT NULL,"
                + "[_detail_type] INT NOT NULL,"
                + "[_detail_data] BLOB NOT NULL)");

        db.execSQL("CREATE TABLE [Table_Upload_status] ([_fileName] TEXT NOT NULL,"
                + "[_filePath] TEXT NOT NULL,"
                + "[_stravaUpload] LONG DEFAULT 0,"
                + "[_googleFitUpload] LONG DEFAULT 0,"
                + "[_TrainingPeaksUpload] LONG DEFAULT 0,"
                + "[_belleriaUpload] LONG DEFAULT 0)");
        // Like Table_Route, rows are unique on (_id, _type), so a repeated pair is rejected on
        // insert.
        db.execSQL("CREATE TABLE [Table_Data] ([_id] INT DEFAULT 0,"
                + "[_type] TEXT NOT NULL ,"
                + "[_title] TEXT NOT NULL,"
                + "[_week] INT DEFAULT 0,"
                + "[_level]  INT DEFAULT 0,"
                + "[_sport] TEXT DEFAULT '',"
                + "[_accessories] TEXT DEFAULT '',"
                + "[_duration] TEXT DEFAULT '',"
                + "[_distance] INT DEFAULT -1,"
                + "[_description] TEXT DEFAULT '',"
                + "[_image] TEXT DEFAULT'',"
                + "[_coach] TEXT DEFAULT '',"
                + "[_updateDatetime] TEXT DEFAULT '',"
                + "[_topics] TEXT DEFAULT '',"
                + "[_jsonFilePath] TEXT DEFAULT '',"
                + "[_startTime] TEXT DEFAULT '',"
                + "[_version] INT DEFAULT '-1',UNIQUE (_id,_type))");
        // Table_Topics, Table_Items, Table_Steps and Table_Step each carry a text column (_dataId,
        // _topicsId, _itemId, _stepsId) but no foreign key is declared, so SQLite enforces no link
        // between these tables and deleting from one leaves rows in the others.
        db.execSQL("CREATE TABLE [Table_Topics] ([_id] INT NOT NULL,"
                + "[_workoutDatetime] TEXT DEFAULT '',"
                + "[_week] INT DEFAULT 0,"
                + "[_day] INT DEFAULT 0,"
                + "[_title] TEXT DEFAULT '',"
                + "[_level] INT DEFAULT 0,"
                + "[_items] TEXT DEFAULT '',"
                + "[_dataId] TEXT DEFAULT 0)");
        db.execSQL("CREATE TABLE [Table_Items] ([_id] INT NOT NULL,"
                + "[_title] TEXT NOT NULL,[_description] TEXT DEFAULT '',"
                + "[_steps] TEXT DEFAULT '',"
                + "[_goal] TEXT DEFAULT '',"
                + "[_topicsId] TEXT DEFAULT 0)");
        db.execSQL("CREATE TABLE [Table_Steps] ("
                + "[_title] TEXT DEFAULT '',"
                + "[_loop] INT DEFAULT 0,"
                + "[_step] TEXT DEFAULT '',"
                + "[_break] TEXT DEFAULT '',"
                + "[_id] INT DEFAULT 0,[_itemId] TEXT DEFAULT 0)");
        // _distance and both _spd columns default to -1 while the other limits default to 0,
        // matching the defaults the version 4 and 5 upgrades add.
        db.execSQL("CREATE TABLE [Table_Step] ([_title] TEXT NOT NULL,"
                + "[_duration] INT DEFAULT 0,"
                + "[_distance] INT DEFAULT -1,"
                + "[_ftpMin] INT DEFAULT 0,"
                + "[_ftpMax] INT DEFAULT 0,"
                + "[_hrmMin] INT DEFAULT 0,"
                + "[_hrmMax] INT DEFAULT 0,"
                + "[_rpmMin] INT DEFAULT 0,"
                + "[_rpmMax] INT DEFAULT 0,[_spdMin] INT DEFAULT -1,[_spdMax] INT DEFAULT -1,[_gearRatioMin] INT DEFAULT 0,[_gearRatioMax] INT DEFAULT 0,[_id] INT DEFAULT 0,[_stepsId] TEXT DEFAULT 0)");
        db.execSQL("CREATE TABLE [Table_CacheFile] ([_type] TEXT NOT NULL,"
                + "[_id] TEXT NOT NULL,"
                + "[_fileName] TEXT DEFAULT '',"
                + "[_toDeviceName] TEXT DEFAULT '',"
                + "[_toDeviceID] TEXT DEFAULT '',"
                + "[_createTime] LONG DEFAULT 0,"
                + "[_status] INT DEFAULT 0,"
                + "[_statusTime] LONG DEFAULT 0)");

        // _wifi_id and _ble_mac have neither NOT NULL nor a default, so rows inserted without them
        // hold NULL; the BOOLEAN columns store integers, 1 unless set.
        db.execSQL("CREATE TABLE [Table_Device] ([_name] TEXT NOT NULL,"
                + "[_type] INT NOT NULL,"
                + "[_wifi_id] TEXT,"
                + "[_ble_mac] TEXT,"
                + "[_data_sync] BOOLEAN DEFAULT 1,"
                + "[_call] BOOLEAN DEFAULT 1,"
                + "[_sms] BOOLEAN DEFAULT 1,"
                + "[_status] INT DEFAULT 0,"
                + "[_status_time] LONG DEFAULT 0,"
                + "[_created_time] LONG DEFAULT 0,"
                + "[_last_modified_time] LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE [Table_Usage] ([_sn] TEXT NOT NULL,"
                + "[_time] LONG DEFAULT 0)");

        // The only table with AUTOINCREMENT, so SQLite assigns _id itself and never reuses the id
        // of a deleted row.
        db.execSQL("CREATE TABLE [Table_Party] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "[_name] TEXT NOT NULL,"
                + "[_loginStatus] INT DEFAULT 0,"
                + "[_lastSyncTime] LONG DEFAULT 0,"
                + "[_isAutoUpload] INT DEFAULT 0 ,"
                + "[_isGetRoute] INT DEFAULT 0,"
                + "[_isGetCours] INT DEFAULT 0)");

        // _isSuccessful and _msg are the columns that the version 7 and 8 upgrades add to older
        // databases.
        db.execSQL("CREATE TABLE [Table_Party_syncLog] ([_id] TEXT NOT NULL,"
                + "[_type] TEXT NOT NULL,"
                + "[_status] INT NOT NULL ,"
                + "[_startTime] LONG NOT NULL,"
                + "[_log] TEXT NOT NULL,"
                + "[_filePath] TEXT,"
                + "[_msg] TEXT DEFAULT '',"
                + "[_isSuccessful] INT DEFAULT 1)");

    }

    /**
     * Each block tests oldVersion alone and none returns early, so every block above the stored
     * version runs in ascending order: upgrading from version 6 runs the blocks for 7, 8 and 9,
     * adding _isSuccessful and _msg to Table_Party_syncLog and then _oca and _ocp to Table_Record.
     * ADD COLUMN throws if the column already exists, so a block may only add columns that tables
     * at its older versions lack.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Loog.d("dbUpgrade");
        if (oldVersion < 2) {
            Loog.d("dbUpgrade oldVersion < 2");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _normalized_power INT DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _training_stress_score DOUBLE DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _intensity_factor DOUBLE DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _avg_left_pedal_smoothness DOUBLE DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _avg_right_pedal_smoothness DOUBLE DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _avg_left_torque_effectiveness DOUBLE DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _avg_right_torque_effectiveness DOUBLE DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _left_right_balance INT DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _zonesTarget_MaxHeartRate INT DEFAULT 0");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _zonesTarget_FTP INT DEFAULT 0");
            Loog.d("dbUpgrade over!!!");
        }
        if (oldVersion < 3) {
            Loog.d("dbUpgrade oldVersion < 3");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _deviceSeries TEXT DEFAULT ''");
            // tabIsExist returns false on any exception, so the create statement keeps IF NOT
            // EXISTS and does not fail when the table is in fact present.
            if (!tabIsExist("Table_Usage")) {
                db.execSQL("CREATE TABLE IF NOT EXISTS [Table_Usage] ([_sn] TEXT NOT NULL,"
                        + "[_time] LONG DEFAULT 0)");
            }
            Loog.d("dbUpgrade over!!!");
        }
        if (oldVersion < 4) {
            Loog.d("dbUpgrade oldVersion < 4");
            // Brings Table_Data, Table_Steps and Table_Step up to the columns onCreate declares
            // for them, with -1 as the default for each _distance and for _version.
            db.execSQL("ALTER TABLE Table_Data ADD COLUMN _version TEXT DEFAULT '-1'");
            db.execSQL("ALTER TABLE Table_Data ADD COLUMN _distance INT DEFAULT '-1'");
            db.execSQL("ALTER TABLE Table_Steps ADD COLUMN _title TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE Table_Step ADD COLUMN _distance INT DEFAULT '-1'");
            Loog.d("dbUpgrade over!!!");
        }
        if (oldVersion < 5) {
            Loog.d("dbUpgrade oldVersion < 5");
            // Speed limits default to -1 here and in onCreate, unlike the other step limits, which
            // default to 0.
            db.execSQL("ALTER TABLE Table_Step ADD COLUMN _spdMin INT DEFAULT '-1'");
            db.execSQL("ALTER TABLE Table_Step ADD COLUMN _spdMax INT DEFAULT '-1'");
            Loog.d("dbUpgrade over!!!");
        }
        if (oldVersion < 6) {
            Loog.d("dbUpgrade oldVersion < 6");
            db.execSQL("ALTER TABLE Table_Topics ADD COLUMN _workoutDatetime TEXT DEFAULT ''");
            Loog.d("dbUpgrade over!!!");
        }
        if (oldVersion < 7) {
            Loog.d("dbUpgrade oldVersion < 7");
            db.execSQL("ALTER TABLE Table_Party_syncLog ADD COLUMN _isSuccessful INT DEFAULT 1");
            Loog.d("dbUpgrade over!!!");
        }
        if (oldVersion < 8) {
            Loog.d("dbUpgrade oldVersion < 8");
            db.execSQL("ALTER TABLE Table_Party_syncLog ADD COLUMN _msg TEXT DEFAULT ''");
            Loog.d("dbUpgrade over!!!");
        }

        if (oldVersion < 9) {
            Loog.d("dbUpgrade oldVersion < 9");

            // -274 must stay equal to the default in Table_Record's create statement so rows from
            // upgraded and fresh databases read the same.
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _oca DOUBLE DEFAULT -274");
            db.execSQL("ALTER TABLE Table_Record ADD COLUMN _ocp DOUBLE DEFAULT -274");
            Loog.d("dbUpgrade over!!!");
        }
    }

    /**
     * @Purpose: 判断某数据库表是否存在
     * @param: tableName 表名
     */
    public boolean tabIsExist(String tableName) {
        // Starts false so a null name, a zero count or any thrown exception all yield false.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            // The name is trimmed and bound as an argument; count(*) always returns exactly one
            // row, holding 0 when no table of that name exists.
            Cursor cur = getReadableDatabase().rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ", new String[]{tableName.trim()});
            if (cur.moveToNext()) {
                int count = cur.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            // Closes the cursor once the count has been read, before the result is returned.
            cur.close();
        } catch (Exception e) {
        }

        return result;
    }
}
