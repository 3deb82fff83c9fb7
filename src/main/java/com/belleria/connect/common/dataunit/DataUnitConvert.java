/*
 * Turns raw measurements into DataUnitFormat records that carry a rounded number, its text, two
 * unit strings and a combined display string, either in metric or in miles, feet, pounds, inches
 * and Fahrenheit. One shared instance from getInstance keeps the first Context it receives, and
 * every unit string is looked up through that context, so getInstance must run before any other
 * method. The getDynamic methods choose imperial or metric on each call, mostly from
 * getCurrentUnit. They then hand off to the fixed metric builders or the convertM2I builders,
 * which use the small convert helpers and roundValue for the numbers.
 */
package com.belleria.connect.common.dataunit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;

import java.util.Locale;

public class DataUnitConvert {
    public static String TAG = "DataUnitConvert";
    /**
     * Single shared instance, created on the first getInstance call and returned by every later
     * one.
     */
    private static DataUnitConvert DATA_UNIT_CONVERT;
    /**
     * Context from the first getInstance call; every getString lookup for unit text in this class
     * goes through it, and later calls with other contexts never replace it.
     */
    private static Context APP_CONTEXT;
    /**
     * Context of a second installed package, set only by init; it stays null when the app's
     * package name does not match or that package cannot be found, and isImperialUnit then reports
     * metric.
     */
    private static Context APP_ACER_CONTEXT;

    /**
     * Preference file name that isImperialUnit opens inside the second package's context.
     */
    private static final String PREF_FILE_PROPERTY_LIST = "property_list";
    private static final int PREF_MODE_ALL = Context.MODE_WORLD_READABLE +
            Context.MODE_WORLD_WRITEABLE +
            Context.MODE_MULTI_PROCESS;
    /**
     * Key and expected value of the system unit setting; any other stored value, including a
     * missing key, counts as metric.
     */
    private static final String PREF_KEY_UNIT = "System_Settings_Unit";
    private static final String PREF_VALUE_UNIT_IMPERIAL = "英制";

    /**
     * Metric-to-imperial multipliers; each reverse helper divides by the same number, so 1 km
     * becomes 0.62137 mi and 0.62137 mi becomes 1 km again before rounding.
     */
    private static double CONVERT_VALUE_KM_MI      = 0.62137;
    private static double CONVERT_VALUE_M_FT       = 3.28083;
    private static double CONVERT_VALUE_KG_LB      = 2.20462;
    private static double CONVERT_VALUE_CM_INCH    = 0.3937;
    private static double CONVERT_VALUE_KMH_MIH    = 0.62137;

    /**
     * The first call stores context and runs init; later calls skip both and return the same
     * object, whatever context they pass.
     */
    public static DataUnitConvert getInstance(Context context){
        if(DATA_UNIT_CONVERT == null){
            DATA_UNIT_CONVERT = new DataUnitConvert();
            APP_CONTEXT = context;
            init();
        }
        return DATA_UNIT_CONVERT;
    }

    private DataUnitConvert(){}

    /**
     * Only when the app's package name equals the checked name does this open a context for the
     * second package, so that isImperialUnit can read that package's preferences; if the package
     * is not installed, the error is logged and APP_ACER_CONTEXT stays null.
     */
    private static void init(){
        if(APP_CONTEXT.getPackageName().equals("x5_plus.android.com.x5_plus")){
            try {
                APP_ACER_CONTEXT = APP_CONTEXT.createPackageContext("x5.settings", 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * No division by 1000 happens here, unlike getDynamicDistance, so the input is scaled as
     * kilometres: 10 at digit 2 gives 10 × 0.62137 = 6.2137, rounded to 6.21 mi, or 10.0 km in
     * metric.
     */
    public DataUnitFormat getDynamicKM(double distanceM, int digit){
        DataUnitFormat dUnitFormat = new DataUnitFormat();
        if(getCurrentUnit()){
            dUnitFormat.value = convertKM2MI(distanceM, digit);
            dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_mi);
            dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_mi_en);
        }else{
            dUnitFormat.value = roundValue(distanceM, digit);
            dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_km);
            dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_km_en);
        }
        // At digit 0 the int cast drops the ".0" that String.valueOf prints for a whole double, so
        // 12.0 shows as "12"; every builder below uses the same rule.
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);

        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;
        return dUnitFormat;
    }

    /**
     * Same branching as getDynamicKM, with the input taken as km/h: 100 at digit 0 gives 62.137,
     * rounded to 62 mi/h, or 100 km/h.
     */
    public DataUnitFormat getDynamicKMH(double distanceM, int digit){
        DataUnitFormat dUnitFormat = new DataUnitFormat();
        if(getCurrentUnit()){
            dUnitFormat.value = convertKmh2MileH(distanceM, digit);
            dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_mi_h);
            dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_mi_h_en);
        }else{
            dUnitFormat.value = roundValue(distanceM, digit);
            dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_km_h);
            dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_km_h_en);
        }
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;
        return dUnitFormat;
    }


    /**
     * Takes metres per hour and divides by 1000 in either branch: 36000 at digit 1 gives 36.0
     * km/h, or 36 × 0.62137 = 22.369, rounded to 22.4 mi/h.
     */
    public DataUnitFormat getDynamicSpeed(double meter, int digit){
        DataUnitFormat dUnitFormat;
        DataUnitConvert  mDataUnitConvert = DataUnitConvert.getInstance(APP_CONTEXT);
        if(getCurrentUnit()){
            dUnitFormat  = mDataUnitConvert.convertM2I_Speed(meter,digit);
        }else{
            dUnitFormat =  mDataUnitConvert.getSpeedKmH(meter, digit);
        }
        return dUnitFormat;
    }

    /**
     * Takes metres: 12345 at digit 1 gives 12.3 km, or 12.345 × 0.62137 = 7.671, rounded to 7.7
     * mi. The log line reads the unit setting a second time on each call.
     */
    public DataUnitFormat getDynamicDistance(double distanceM, int digit){
        DataUnitFormat dUnitFormat;
        DataUnitConvert  mDataUnitConvert = DataUnitConvert.getInstance(APP_CONTEXT);
        Log.d(TAG,"getCurrentUnit(): " + getCurrentUnit());
        if(getCurrentUnit()){
            dUnitFormat  = mDataUnitConvert.convertM2I_Distance(distanceM,digit);
        }else{
            dUnitFormat =  mDataUnitConvert.getDistanceKM(distanceM, digit);
        }
        return dUnitFormat;
    }

    /**
     * Decides with isImperialUnit, the system settings preference, instead of getCurrentUnit like
     * the other getDynamic methods, so it can show metres while they show imperial units; 100 m at
     * digit 0 gives 100 × 3.28083, rounded to 328 ft.
     */
    public DataUnitFormat getDynamicM(double distanceM, int digit){
        DataUnitFormat dUnitFormat = new DataUnitFormat();
        if(isImperialUnit()){
            dUnitFormat.value = convertM2FT(distanceM, digit);
            dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_ft);
            dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_ft_en);
        }else{
            dUnitFormat.value = roundValue(distanceM, digit);
            dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_m);
            dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_m_en);
        }

        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;
        return dUnitFormat;
    }

    /**
     * Takes metres and follows getCurrentUnit: 1000 m at digit 0 gives 1000 m or 3281 ft.
     */
    public DataUnitFormat getDynamicElevation(double meter, int digit){
        DataUnitFormat dUnitFormat;
        DataUnitConvert  mDataUnitConvert = DataUnitConvert.getInstance(APP_CONTEXT);
        if(getCurrentUnit()){
            dUnitFormat  = mDataUnitConvert.convertM2I_Elevation(meter,digit);
        }else{
            dUnitFormat =  mDataUnitConvert.getElevationM(meter, digit);
        }
        return dUnitFormat;
    }

    /**
     * The digit argument is not passed on; one decimal place is used in both branches, so 70 gives
     * 70.0 kg or 154.3 lb.
     */
    public DataUnitFormat getDynamicWeight(double weight, int digit){
        DataUnitFormat dUnitFormat;
        DataUnitConvert  mDataUnitConvert = DataUnitConvert.getInstance(APP_CONTEXT);
        if(getCurrentUnit()){
            dUnitFormat  = mDataUnitConvert.convertM2I_Weight(weight,1);
        }else{
            dUnitFormat =  mDataUnitConvert.getWeightKg(weight, 1);
        }

        return dUnitFormat;
    }

    /**
     * Takes centimetres and always rounds to whole numbers; in the imperial branch the display
     * string becomes feet and inches (see convertM2I_Height), not value plus unit.
     */
    public DataUnitFormat getDynamicHeight(int height, int digit){
        DataUnitFormat dUnitFormat;
        DataUnitConvert  mDataUnitConvert = DataUnitConvert.getInstance(APP_CONTEXT);
        if(getCurrentUnit()){
            dUnitFormat  = mDataUnitConvert.convertM2I_Height(height,0);
        }else{
            dUnitFormat =  mDataUnitConvert.getHeightCM(height, 0);
        }
        return dUnitFormat;
    }

    /**
     * Always millimetres with no imperial branch, rounded to whole numbers whatever digit is.
     */
    public DataUnitFormat getDynamicHeightMM(int height, int digit){
        return DataUnitConvert.getInstance(APP_CONTEXT).getHeightMM(height, 0);
    }

    /**
     * 以公制顯示，長度單位為公里。
     *
     * @param distanceM 公尺單位的距離。
     * @param digit     小數點後的位數。
     * @return 帶上單位後的格式化資料。
     */
    public DataUnitFormat getDistanceKM(double distanceM, int digit) {
        // Divides before rounding, so 12345 at digit 1 gives 12.345 and then 12.3 km.
        double convertValue = roundValue(distanceM / 1000.0D, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_km);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_km_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 以公制顯示，高度單位為 m。
     *
     * @param elevationM 公尺單位的高度。
     * @param digit      小數點後的位數。
     * @return 帶上單位後的格式化資料。
     */
    public DataUnitFormat getElevationM(double elevationM, int digit) {
        double convertValue = roundValue(elevationM, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_m);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_m_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 以公制顯示，速度單位為 km/h。
     *
     * @param speedMph 公尺每小時單位的速度。
     * @param digit    小數點後的位數。
     * @return 帶上單位後的格式化資料。
     */
    public DataUnitFormat getSpeedKmH(double speedMph, int digit) {
        // Same divide-by-1000 step as getDistanceKM: 36000 at digit 0 gives 36 km/h.
        double convertValue = roundValue(speedMph / 1000.0D, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_km_h);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_km_h_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;
        return dUnitFormat;
    }

    /**
     * 以公制顯示，體重單位為 kg。
     *
     * @param weight 千公克單位的體重。
     * @param digit 小數點後的位數。
     * @return 帶上單位後的格式化資料。
     */
    public DataUnitFormat getWeightKg(double weight, int digit) {
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = roundValue(weight, digit);
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.weight_unit);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.weight_unit_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;
        return dUnitFormat;
    }

    /**
     * 以公制顯示，高度單位為 cm。
     *
     * @param height 公分單位的高度。
     * @param digit 小數點後的位數。
     * @return 帶上單位後的格式化資料。
     */
    public DataUnitFormat getHeightCM(double height, int digit) {
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = roundValue(height, digit);
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.height_unit);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.height_unit_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;
        return dUnitFormat;
    }

    /**
     * 以公制顯示，尺寸單位為 mm。
     *
     * @param height 公釐單位的尺寸。
     * @param digit 小數點後的位數。
     * @return 帶上單位後的格式化資料。
     */
    public DataUnitFormat getHeightMM(double height, int digit) {
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = roundValue(height, digit);
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.size_unit);
        // Both unit fields come from size_unit; there is no separate English string for this unit.
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.size_unit);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;
        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下距離單位轉換為英哩。
     *
     * @param distanceM 原始距離。
     * @param digit     小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertM2I_Distance(double distanceM, int digit) {
        Log.d(TAG, "distanceM " + distanceM);
        // Metres are divided by 1000 first, and the only rounding happens inside convertKM2MI:
        // 10000 at digit 2 gives 10 × 0.62137 = 6.2137, rounded to 6.21 mi.
        double convertValue = convertKM2MI(distanceM / 1000.0, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_mi);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_mi_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下距離單位轉換為公里。
     *
     * @param distanceM 原始距離。
     * @param digit     小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertI2M_Distance(double distanceM, int digit) {
        // The input is divided by the km-to-mi factor, so it is read as miles: 6.2137 at digit 1
        // gives 10.0 km.
        double convertValue = convertMI2KM(distanceM, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_km);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_km_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下高度單位轉換為英尺。
     *
     * @param elevationM 原始高度。
     * @param digit      小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertM2I_Elevation(double elevationM, int digit) {
        // 1000 at digit 0 gives 3280.83, rounded to 3281 ft.
        double convertValue = convertM2FT(elevationM, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_ft);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_ft_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英尺高度轉換為公尺。
     *
     * @param elevationFT 原始高度。
     * @param digit      小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertI2M_Elevation(double elevationFT, int digit) {
        // Inverse of convertM2I_Elevation: 3280.83 ft at digit 0 gives 1000 m.
        double convertValue = convertFT2M(elevationFT, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_m);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_m_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下體重單位轉換為磅。
     *
     * @param weight 原始體重。
     * @param digit  小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertM2I_Weight(double weight, int digit) {
        // 70 at digit 1 gives 70 × 2.20462 = 154.3234, rounded to 154.3 lb.
        double convertValue = convertKG2LB(weight, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.weight_unit_lb);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.weight_unit_lb_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 磅轉換為千公克。
     *
     * @param weight 原始體重。
     * @param digit      小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertI2M_Weight(double weight, int digit) {
        // 154.3234 lb at digit 1 gives 70.0 kg.
        double convertValue = convertLB2KG(weight, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.weight_unit);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.weight_unit_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下高度單位轉換為Inch。
     *
     * @param height 原始高度。
     * @param digit  小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertM2I_Height(int height, int digit) {
        // 180 cm × 0.3937 = 70.866 inches, and dividing by 12 gives 5.9055 feet; neither value is
        // rounded here.
        double data = convertCM2Inch(height);
        double feet = data/12;
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        // value is rounded but displayValue below is built from the raw inches: at digit 0, 70.866
        // gives value 71.0 and displayValue "70"; with digit above 0, displayValue prints every
        // decimal of data.
        dUnitFormat.value = roundValue(data,digit);
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) data) : String.valueOf(data);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.height_unit_inch);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.height_unit_inch_en);
        // feet'inches''
        dUnitFormat.display = String.format(Locale.getDefault(),"%d\'%d\'\'", (int) feet, (int) data % 12);
        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * Inch 高度轉換為公分。
     *
     * @param height 原始高度。
     * @param digit  小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertI2M_Height(double height, int digit) {
        // 70.866 in at digit 0 gives 70.866 / 0.3937 = 180 cm.
        double convertValue = convertInch2CM(height, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.height_unit);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.height_unit_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下速度單位轉換為英哩/時。
     *
     * @param speedMph 原始速度。
     * @param digit     小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertM2I_Speed(double speedMph, int digit) {
        // Input in metres per hour: 36000 at digit 1 gives 22.4 mi/h.
        double convertValue = convertMh2MileH(speedMph, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_mi_h);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_mi_h_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下速度單位轉換為公里/時。
     *
     * @param speedMph 原始速度。
     * @param digit    小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertI2M_Speed(double speedMph, int digit) {
        // Input read as miles per hour: 22.369 at digit 0 gives 36 km/h.
        double convertValue = convertMileH2Kmh(speedMph, digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_km_h);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_km_h_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下溫度單位轉換為華氏。
     *
     * @param temperatureC 原始攝氏溫度。
     * @param digit     小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertM2I_Temperature(double temperatureC, int digit) {
        // 20 °C at digit 0 gives 20 × 1.8 + 32 = 68 °F.
        double convertValue = roundValue(((temperatureC * 1.8) + 32), digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_fahrenheit);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_fahrenheit_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 轉換單位後，帶上單位。
     * 英制下溫度單位轉換為攝氏。
     *
     * @param temperatureF 原始華氏溫度。
     * @param digit    小數點後的位數。
     * @return 轉換單位後，帶上單位的格式化資料。
     */
    public DataUnitFormat convertI2M_Temperature(double temperatureF, int digit) {
        // The float literal widens to a double close to 0.5555555, so 50 °F gives 18 × 0.5555555 ≈
        // 9.99999, which rounds to 10.0 at digit 1.
        double convertValue = roundValue(((temperatureF - 32) * 0.5555555f), digit);
        DataUnitFormat dUnitFormat = new DataUnitFormat();

        dUnitFormat.value = convertValue;
        dUnitFormat.displayValue = (digit == 0) ? String.valueOf((int) dUnitFormat.value) : String.valueOf(dUnitFormat.value);
        dUnitFormat.displayUnit = APP_CONTEXT.getString(R.string.unit_celsius);
        dUnitFormat.displayUnitEN = APP_CONTEXT.getString(R.string.unit_celsius_en);
        dUnitFormat.display = dUnitFormat.displayValue + dUnitFormat.displayUnit;

        return dUnitFormat;
    }

    /**
     * 公里轉為英哩。
     *
     * @param km  公里。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的英哩數值。
     */
    public double convertKM2MI(double km, int digit) {
        // Used both for input already in kilometres (getDynamicKM) and for metres divided by 1000
        // (convertM2I_Distance); the rounding here is the only rounding on those paths.
        return roundValue(km * CONVERT_VALUE_KM_MI, digit);
    }

    /**
     * 英哩轉為公里。
     *
     * @param mi  英哩。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的公里數值。
     */
    public double convertMI2KM(double mi, int digit) {
        return roundValue(mi / CONVERT_VALUE_KM_MI, digit);
    }

    /**
     * 公尺轉為英尺。
     *
     * @param m   公尺。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的英尺數值。
     */
    public double convertM2FT(double m, int digit) {
        return roundValue(m * CONVERT_VALUE_M_FT, digit);
    }

    /**
     * 英尺轉為公尺。
     *
     * @param ft  英尺。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的公尺數值。
     */
    public double convertFT2M(double ft, int digit) {
        return roundValue(ft / CONVERT_VALUE_M_FT, digit);
    }

    /**
     * 千公克轉為磅。
     *
     * @param kg  千公克。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的磅數數值。
     */
    public double convertKG2LB(double kg, int digit) {
        return roundValue(kg * CONVERT_VALUE_KG_LB, digit);
    }

    /**
     * 公分轉為英吋。
     *
     * @param CM  公分。
     * @return 轉換單位後的英吋數值。
     */
    public double convertCM2Inch(double CM) {
        // Unlike the other helpers this does not round, so convertM2I_Height gets the raw product
        // for its feet and inches split.
        return CM * CONVERT_VALUE_CM_INCH;
    }

    /**
     * Inverse of convertCM2Inch that, unlike it, rounds to digit.
     */
    public double convertInch2CM(double inch, int digit) {
    return roundValue(inch / CONVERT_VALUE_CM_INCH, digit);
}

    /**
     * 磅轉為千公克。
     *
     * @param lb  磅。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的千公克數值。
     */
    public double convertLB2KG(double lb, int digit) {
        return roundValue(lb / CONVERT_VALUE_KG_LB, digit);
    }

    /**
     * 公里/時轉為英哩/時。
     *
     * @param kmh 公里/時。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的速度數值。
     */
    public double convertKmh2MileH(double kmh, int digit) {
        // Expects km/h; getDynamicKMH passes its input straight in, so 100 gives 62.137 before
        // rounding.
        return roundValue(kmh * CONVERT_VALUE_KMH_MIH, digit);
    }

    /**
     * 公尺/時轉為英哩/時。
     *
     * @param mph 公尺/時。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的速度數值。
     */
    public double convertMh2MileH(double mph, int digit) {
        // Divides by 1000 to reach km/h, then applies the same factor as convertKmh2MileH.
        return roundValue((mph / 1000.0D) * CONVERT_VALUE_KMH_MIH, digit);
    }

    /**
     * 英哩/時轉為公里/時。
     *
     * @param kmh 英哩/時。
     * @param digit 小數點後的位數。
     * @return 轉換單位後的速度數值。
     */
    public double convertMileH2Kmh(double kmh, int digit) {
        return roundValue(kmh / CONVERT_VALUE_KMH_MIH, digit);
    }

    /**
     * 將數字四捨五入到指定位數。
     *
     * @param value  原始數值。
     * @param digit 位數。
     * @return 四捨五入到指定位數後的數值。
     */
    private double roundValue(double value, int digit) {
        // Math.round returns a long, so digit 0 gives a whole number with ties rounded toward
        // positive infinity: 2.5 gives 3.0 and -2.5 gives -2.0. Negative digit values are handled
        // like 0, not as rounding to tens.
        if (digit <= 0) {
            return Math.round(value);
        } else {
            // Scales, rounds and scales back: 1.23456 at digit 2 becomes 123.456, then 123, then
            // 1.23. Math.round caps at Long.MAX_VALUE, so very large value × 10^digit products do
            // not come back unchanged.
            double digitValue = Math.pow(10.0D, digit);
            return (double) Math.round(value * digitValue) / digitValue;
        }
    }

    /**
     * 根據用戶設置獲得對應資料的單位。
     *
     * @param unitType 資料類型
     */
    public String getDisplayUnit(UnitType unitType) {
        // Returns only the unit text for the current system and decides every case with
        // getCurrentUnit, not isImperialUnit; mm never switches, and cm maps to the inch unit even
        // though convertM2I_Height displays feet and inches.
        String displayUnit = "";
        switch (unitType) {
            case km: {
                if(!getCurrentUnit()){
                    displayUnit = APP_CONTEXT.getString(R.string.unit_km);
                }else{
                    displayUnit = APP_CONTEXT.getString(R.string.unit_mi);
                }
                break;
            }
            case km_h: {
                if(!getCurrentUnit()){
                    displayUnit = APP_CONTEXT.getString(R.string.unit_km_h);
                }else{
                    displayUnit = APP_CONTEXT.getString(R.string.unit_mi_h);
                }
                break;
            }
            case meter: {
                if(!getCurrentUnit()){
                    displayUnit = APP_CONTEXT.getString(R.string.unit_m);
                }else{
                    displayUnit = APP_CONTEXT.getString(R.string.unit_ft);
                }
                break;
            }
            case kg:{
                if(!getCurrentUnit()){
                    displayUnit = APP_CONTEXT.getString(R.string.weight_unit);
                }else{
                    displayUnit = APP_CONTEXT.getString(R.string.weight_unit_lb);
                }
                break;
            }
            case cm:{
                if(!getCurrentUnit()){
                    displayUnit = APP_CONTEXT.getString(R.string.height_unit);
                }else{
                    displayUnit = APP_CONTEXT.getString(R.string.height_unit_inch);
                }
                break;
            }
            case temperature:{
                if(!getCurrentUnit()){
                    displayUnit = APP_CONTEXT.getString(R.string.unit_celsius);
                }else{
                    displayUnit = APP_CONTEXT.getString(R.string.unit_fahrenheit);
                }
                break;
            }
            case mm:{
                displayUnit = APP_CONTEXT.getString(R.string.size_unit);
                break;
            }
        }
        return displayUnit;
    }

    /**
     * Reads the app's own unit switch through Utils with MainApplication.mContext, not
     * APP_CONTEXT; only the exact string "Miles" means imperial. It is read on every call, so a
     * changed setting applies to the next formatted value.
     */
    public boolean getCurrentUnit(){
        String UintState = Utils.getUnitSwitchType(MainApplication.mContext);
        if(UintState.contentEquals("Miles")){
            return true;
        }else{
            return false;
        }
    }

    static boolean mUnit;
    static boolean mUnitChecked;

    public static void setUnitCheck(){
        mUnitChecked = false;
    }

    //return true if the system settings unit is imperial
    public boolean isImperialUnit(){
        // Without the second package's context the system setting cannot be read, so metric is
        // reported.
        if(APP_ACER_CONTEXT == null){
            return false;
        }
        // The multi-process flag makes Android check the file on disk again instead of reusing
        // this process's cached copy.
        SharedPreferences sharedPreferences = APP_ACER_CONTEXT.getSharedPreferences(
                PREF_FILE_PROPERTY_LIST,
                Context.MODE_WORLD_READABLE +
                Context.MODE_WORLD_WRITEABLE +
                Context.MODE_MULTI_PROCESS);

        // A missing key yields the empty default, which does not match and so counts as metric.
        String UnitState = sharedPreferences.getString(PREF_KEY_UNIT, "");
        if(UnitState.equals(PREF_VALUE_UNIT_IMPERIAL)){
            return true;
        }else {
            return false;
        }
    }



}
