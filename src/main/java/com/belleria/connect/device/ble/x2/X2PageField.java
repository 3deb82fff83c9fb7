/*
 * Holds the catalogue of data fields that a page can show. Each field pairs a numeric id with an
 * Android string resource for its label. At class load, each static map is filled in declaration
 * order by its builder method, and each builder adds entries through addToMap, so the map keys are
 * the field ids. The category maps group fields for selection. AllFieldMap is the single lookup
 * table that X2PageUtility uses to turn ids from a device config into fields.
 */
package com.belleria.connect.device.ble.x2;

import android.util.Log;

import com.belleria.connect.R;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Implements Serializable with only two int fields. nameID is an R.string id generated at build
 * time, so a serialized instance only resolves to the right label within the same build of the
 * app.
 */
public class X2PageField implements Serializable {
    private static final String TAG = "Tool_X2PageField";
    /**
     * Key of every map here, and the value that X2PageUtility.convertToConfig writes as page data.
     * It is also what convertFromConfig looks up in AllFieldMap, so an id must stay unique across
     * all categories.
     */
    public int id;
    /**
     * Android string resource id for the field label; callers must resolve it through resources
     * rather than display the int.
     */
    public int nameID;

    public X2PageField(int id, int nameID) {
        this.id = id;
        this.nameID = nameID;
    }

    /**
     * Built from fresh copies of every category list; with the ids below it holds 80 entries. A
     * lookup of an id that no builder adds, such as 259 or 775, returns null. convertFromConfig
     * replaces such a miss with a default field.
     */
    public static final LinkedHashMap<Integer, X2PageField> AllFieldMap = allMap();
    /**
     * Each of these maps calls its builder a second time, so its X2PageField objects are distinct
     * from the ones in AllFieldMap for the same id. A reference comparison between the two is
     * false; compare by id. The builders read no static map fields, so the textual order of these
     * initializers does not matter; a builder that did read one could see null.
     */
    public static final LinkedHashMap<Integer, X2PageField> SpeedMap = getSpeedMap();
    public static final LinkedHashMap<Integer, X2PageField> CadenceMap = getCadenceMap();
    public static final LinkedHashMap<Integer, X2PageField> HeartRateMap = getHeartRateMap();
    public static final LinkedHashMap<Integer, X2PageField> PowerMap = getPowerMap();
    public static final LinkedHashMap<Integer, X2PageField> DistanceMap = getDistanceMap();
    public static final LinkedHashMap<Integer, X2PageField> ElevationMap = getElevationMap();
    public static final LinkedHashMap<Integer, X2PageField> TimerMap = getTimerMap();
    public static final LinkedHashMap<Integer, X2PageField> MoreMap = getMoreMap();

    /**
     * LinkedHashMap keeps insertion order, so the order of the addToMap calls below is the order
     * in which callers iterating the map see the fields.
     */
    private static LinkedHashMap<Integer, X2PageField> getSpeedMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(257, R.string.x2_page_field_Speed));
        addToMap(hashMap, new X2PageField(258, R.string.x2_page_field_Avg_Speed));
        addToMap(hashMap, new X2PageField(260, R.string.x2_page_field_Max_Speed));
        addToMap(hashMap, new X2PageField(261, R.string.x2_page_field_Lap_Speed));
        addToMap(hashMap, new X2PageField(262, R.string.x2_page_field_Pre_Lap_Spd));
        addToMap(hashMap, new X2PageField(263, R.string.x2_page_field_Lap_Max_Spd));
        return hashMap;
    }

    private static LinkedHashMap<Integer, X2PageField> getCadenceMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(513, R.string.x2_page_field_Cadence));
        addToMap(hashMap, new X2PageField(514, R.string.x2_page_field_Avg_Cad));
        addToMap(hashMap, new X2PageField(515, R.string.x2_page_field_Max_Cad));
        addToMap(hashMap, new X2PageField(516, R.string.x2_page_field_Lap_Cad));
        addToMap(hashMap, new X2PageField(517, R.string.x2_page_field_Pre_Lap_Cad));
        addToMap(hashMap, new X2PageField(518, R.string.x2_page_field_Lap_Max_Cad));
        return hashMap;
    }

    private static LinkedHashMap<Integer, X2PageField> getHeartRateMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(769, R.string.x2_page_field_Heart_Rate));
        addToMap(hashMap, new X2PageField(770, R.string.x2_page_field_Avg_HR));
        addToMap(hashMap, new X2PageField(771, R.string.x2_page_field_Max_HR));
        addToMap(hashMap, new X2PageField(772, R.string.x2_page_field_Lap_HR));
        addToMap(hashMap, new X2PageField(773, R.string.x2_page_field_Pre_Lap_HR));
        addToMap(hashMap, new X2PageField(774, R.string.x2_page_field_Lap_Max_HR));
        // Id 775 is skipped between 774 and 776, so that id has no field in this map or in
        // AllFieldMap.
        addToMap(hashMap, new X2PageField(776, R.string.x2_page_field_HR_Zone));
        addToMap(hashMap, new X2PageField(777, R.string.x2_page_field_HR_Percent));
        addToMap(hashMap, new X2PageField(778, R.string.x2_page_field_Avg_HR_Percent));
        addToMap(hashMap, new X2PageField(779, R.string.x2_page_field_Max_HR_Percent));
        addToMap(hashMap, new X2PageField(780, R.string.x2_page_field_Lap_HR_Percent));
        addToMap(hashMap, new X2PageField(781, R.string.x2_page_field_Pre_Lap_HR_Percent));
        return hashMap;
    }

    private static LinkedHashMap<Integer, X2PageField> getPowerMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(1025, R.string.x2_page_field_Power));
        addToMap(hashMap, new X2PageField(1026, R.string.x2_page_field_Avg_Pwr));
        addToMap(hashMap, new X2PageField(1027, R.string.x2_page_field_Max_Pwr));
        addToMap(hashMap, new X2PageField(1028, R.string.x2_page_field_Lap_Pwr));
        addToMap(hashMap, new X2PageField(1029, R.string.x2_page_field_Pre_Lap_Pwr));
        addToMap(hashMap, new X2PageField(1030, R.string.x2_page_field_Lap_Max_Pwr));
        // Id 1031 is skipped, so the power ids are not contiguous.
        addToMap(hashMap, new X2PageField(1032, R.string.x2_page_field_Pwr_Zone));
        addToMap(hashMap, new X2PageField(1033, R.string.x2_page_field_Pwr3s));
        addToMap(hashMap, new X2PageField(1034, R.string.x2_page_field_Pwr10s));
        addToMap(hashMap, new X2PageField(1035, R.string.x2_page_field_Pwr30s));
        addToMap(hashMap, new X2PageField(1036, R.string.x2_page_field_Pwr_PercentFTP));
        addToMap(hashMap, new X2PageField(1037, R.string.x2_page_field_Pwr_IF));
        addToMap(hashMap, new X2PageField(1038, R.string.x2_page_field_Pwr_NP_Avg));
        addToMap(hashMap, new X2PageField(1039, R.string.x2_page_field_Pwr_TSS));
        addToMap(hashMap, new X2PageField(1040, R.string.x2_page_field_Pwr_watts_kg));
        addToMap(hashMap, new X2PageField(1041, R.string.x2_page_field_kilojoules));
        addToMap(hashMap, new X2PageField(1042, R.string.x2_page_field_Pwr_Balance));
        addToMap(hashMap, new X2PageField(1043, R.string.x2_page_field_TQ_Effect));
        addToMap(hashMap, new X2PageField(1044, R.string.x2_page_field_Ped_Smooth));
        return hashMap;
    }

    private static LinkedHashMap<Integer, X2PageField> getDistanceMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(1281, R.string.x2_page_field_Distance));
        addToMap(hashMap, new X2PageField(1282, R.string.x2_page_field_Ascent_Dist));
        addToMap(hashMap, new X2PageField(1283, R.string.x2_page_field_Descent_Dist));
        addToMap(hashMap, new X2PageField(1284, R.string.x2_page_field_Lap_Dist));
        addToMap(hashMap, new X2PageField(1285, R.string.x2_page_field_Pre_Lap_Dist));
        addToMap(hashMap, new X2PageField(1286, R.string.x2_page_field_Odometer));
        addToMap(hashMap, new X2PageField(1287, R.string.x2_page_field_Dist_to_Go));
        return hashMap;
    }

    private static LinkedHashMap<Integer, X2PageField> getElevationMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(1537, R.string.x2_page_field_Elevation));
        addToMap(hashMap, new X2PageField(1538, R.string.x2_page_field_Grade));
        addToMap(hashMap, new X2PageField(1539, R.string.x2_page_field_VAM));
        addToMap(hashMap, new X2PageField(1540, R.string.x2_page_field_VAM_30s));
        addToMap(hashMap, new X2PageField(1541, R.string.x2_page_field_Total_Ascent));
        addToMap(hashMap, new X2PageField(1542, R.string.x2_page_field_Total_Descent));
        addToMap(hashMap, new X2PageField(1543, R.string.x2_page_field_Max_Elevation));
        addToMap(hashMap, new X2PageField(1544, R.string.x2_page_field_Min_Elevation));
        addToMap(hashMap, new X2PageField(1545, R.string.x2_page_field_VAM_Up_Avg));
        addToMap(hashMap, new X2PageField(1546, R.string.x2_page_field_VAM_Down_Avg));
        addToMap(hashMap, new X2PageField(1547, R.string.x2_page_field_VAM_Up_Max));
        addToMap(hashMap, new X2PageField(1548, R.string.x2_page_field_VAM_Down_Max));
        addToMap(hashMap, new X2PageField(1549, R.string.x2_page_field_Avg_Grade_Up));
        addToMap(hashMap, new X2PageField(1550, R.string.x2_page_field_Avg_Grade_Down));
        addToMap(hashMap, new X2PageField(1551, R.string.x2_page_field_Max_Grade_Up));
        addToMap(hashMap, new X2PageField(1552, R.string.x2_page_field_Max_Grade_Down));
        addToMap(hashMap, new X2PageField(1553, R.string.x2_page_field_Lap_Elev));
        addToMap(hashMap, new X2PageField(1555, R.string.x2_page_field_Lap_VAM));
        addToMap(hashMap, new X2PageField(1557, R.string.x2_page_field_Lap_Grade));
        return hashMap;
    }

    private static LinkedHashMap<Integer, X2PageField> getTimerMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(1793, R.string.x2_page_field_Elapsed_Time));
        addToMap(hashMap, new X2PageField(1794, R.string.x2_page_field_Moving_Time));
        addToMap(hashMap, new X2PageField(1797, R.string.x2_page_field_Laps));
        addToMap(hashMap, new X2PageField(1798, R.string.x2_page_field_Lap_Time));
        return hashMap;
    }

    private static LinkedHashMap<Integer, X2PageField> getMoreMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        addToMap(hashMap, new X2PageField(2049, R.string.x2_page_field_Time_of_Day));
        addToMap(hashMap, new X2PageField(2050, R.string.x2_page_field_Sunrise));
        addToMap(hashMap, new X2PageField(2051, R.string.x2_page_field_Sunset));
        addToMap(hashMap, new X2PageField(2052, R.string.x2_page_field_Temperature));
        addToMap(hashMap, new X2PageField(2054, R.string.x2_page_field_Accuracy));
        addToMap(hashMap, new X2PageField(2055, R.string.x2_page_field_Heading));
        // The ids in this map jump from 2055 to 2305, and 2053 is absent.
        addToMap(hashMap, new X2PageField(2305, R.string.x2_page_field_Calories));
        return hashMap;
    }

    /**
     * The category maps are merged in this order. If two categories ever shared an id, the later
     * putAll would overwrite the value while the key kept its earlier position, and only one of
     * the two fields would remain. The current ids do not collide.
     */
    private static LinkedHashMap<Integer, X2PageField> allMap() {
        LinkedHashMap<Integer, X2PageField> hashMap = new LinkedHashMap<>();
        hashMap.putAll(getSpeedMap());
        hashMap.putAll(getCadenceMap());
        hashMap.putAll(getHeartRateMap());
        hashMap.putAll(getPowerMap());
        hashMap.putAll(getDistanceMap());
        hashMap.putAll(getElevationMap());
        hashMap.putAll(getTimerMap());
        hashMap.putAll(getMoreMap());
        // The logged total is 6 speed, 6 cadence, 12 heart-rate, 19 power, 7 distance, 19
        // elevation, 4 timer and 7 more, which gives 80.
        Log.d(TAG, "[allMap]Total: " + hashMap.size());
        return hashMap;
    }

    /**
     * The key is taken from the field itself, so the key and field.id cannot disagree. Putting a
     * duplicate id replaces the earlier field but leaves its original iteration position.
     */
    private static void addToMap(LinkedHashMap<Integer, X2PageField> linkedHashMap, X2PageField x2PageField) {
        linkedHashMap.put(x2PageField.id, x2PageField);
    }
}
