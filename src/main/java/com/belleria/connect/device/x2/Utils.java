/*
 * Turns values from BLE-library protobuf messages and enums, and from local Alert and Sensor
 * enums, into display text and drawable ids, and shows a non-cancelable error dialog. Each helper
 * matches its input by number or by identity and reads the resource through the static
 * MainApplication.mContext, so that context must be set before any helper runs. When nothing
 * matches, the fallback depends on the method: "Unknown", an empty string, -1, a default page name
 * or the caller's own key. The class holds no state of its own. The dialog helper only asks the
 * activity's fragment manager whether a copy is already showing.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.app.DialogFragment;

import com.google.protobuf.MessageLiteOrBuilder;
import com.melnevel.blelib.bean.Config;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.dataunit.DataUnitConvert;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.util.HashMap;

public class Utils {
    /**
     * Result code set on the activity when the user confirms the error dialog, just before the
     * activity finishes. The launching activity receives 100 in its result callback, so it has to
     * test for this value rather than for RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_X2_ERROR = 100;

    /**
     * Shows at most one error dialog per activity, keyed by the fragment tag "Error". Confirming
     * it sets RESULT_X2_ERROR and closes the activity. It uses the platform android.app fragment
     * manager, so this lookup would not find a dialog added through a support-library manager.
     */
    public static void showErrorDialog(final Activity activity, String msg) {
        // 顯示錯誤對話框
        DialogFragment dialogFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Error");
        // If a dialog with this tag is already attached, the call does nothing and the new msg is
        // not shown, so repeated errors do not stack dialogs. The tag is set by show() below, so
        // the lookup and the show call must use the same string.
        if (null == dialogFragment) {
            // Only the positive button does anything: the negative handler is empty, and no
            // negative button text is put in the property map.
            MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickPositiveButton() {
                    // The result is set before finish() so that it travels with the finishing
                    // activity; the caller may not see a result set after finish().
                    activity.setResult(RESULT_X2_ERROR);
                    //返回上一頁
                    activity.finish();
                }

                @Override
                public void clickNegativeButton() {

                }
            };

            // Double-brace initialisation creates an anonymous HashMap subclass. msg is captured
            // from the parameter, so it must stay effectively final. The three keys go to
            // MyDialogFragment unchanged, so renaming one changes what the dialog receives.
            HashMap<String, String> property = new HashMap<String, String>()
            {
                {
                    // Title and button labels come from resources. Only the message text comes
                    // from the caller, and a null msg is stored as it is.
                    put("title_text", MainApplication.mContext.getString(R.string.prompt));
                    put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
                    put("msg_text", msg);
                }
            };

            dialogFragment = new MyDialogFragment(callback, property);
            // With cancelable off, a back press or a touch outside cannot dismiss the dialog, so
            // the user leaves it through the positive button, which sets the result code and
            // finishes the activity.
            dialogFragment.setCancelable(false);
            // Registers the fragment under "Error", the tag the lookup above searches for, which
            // is what makes the single-dialog check work on the next call.
            dialogFragment.show(activity.getFragmentManager(), "Error");
        }
    }

    /**
     * Returns a label for an alarm-parameter message by its alarm type, or for a sensor data
     * message by its sensor type. The builder is tested with instanceof, so any other message
     * type, or null, skips both branches and yields "Unknown".
     */
    public static String getString(MessageLiteOrBuilder builder)
    {

        if (builder instanceof Config.alarm_params_set_msg) {
            // Alarm types 1 through 6 map to field labels. Any other number leaves the switch
            // without a match and falls through to the final "Unknown". For example, an alarm type
            // numbered 3 returns the heart-rate field string.
            switch ( ((Config.alarm_params_set_msg)builder).getAlarmType().getNumber())
            {
                case 1:
                    return MainApplication.mContext.getString(R.string.field_time);
                case 2:
                    return MainApplication.mContext.getString(R.string.field_distance);
                case 3:
                    return MainApplication.mContext.getString(R.string.field_heart_rate);
                case 4:
                    return MainApplication.mContext.getString(R.string.field_cadence);
                case 5:
                    return MainApplication.mContext.getString(R.string.field_power);
                case 6:
                    return MainApplication.mContext.getString(R.string.field_calories);
            }
        } else if (builder instanceof  com.melnevel.blelib.bean.Sensor.sensor_data_message) {
            switch ( ((com.melnevel.blelib.bean.Sensor.sensor_data_message)builder).getSensorType().getNumber())
            {
                case 0:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_INVALID);
                case 1:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_HRM);
                case 2:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_CBSC);
                case 3:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_PEDAL_BPWR);
                case 4:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_OTHER_BPWR);
                case 5:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_CAD);
                case 6:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_SPD);
                case 9:
                    return MainApplication.mContext.getString(R.string.SENSOR_TYPE_FEC);
            }
        }

        // Shared fallback for both branches and for unmatched message types. The text is a
        // literal, not a translated resource.
        return "Unknown";
    }

    /**
     * Maps an alert condition to its field label by comparing references against each constant in
     * turn. The max and min variants of power, heart rate and cadence get separate labels. A null
     * condition, or any constant not listed, returns "Unknown".
     */
    public static String getString(Alert.AlertCondition condition)
    {
        if (condition == Alert.AlertCondition.Time)
            return MainApplication.mContext.getString(R.string.field_time);
        if (condition == Alert.AlertCondition.Distance)
            return MainApplication.mContext.getString(R.string.field_distance);
        if (condition == Alert.AlertCondition.Power_Max)
            return MainApplication.mContext.getString(R.string.field_Max_Pwr);
        if (condition == Alert.AlertCondition.Power_Min)
            return MainApplication.mContext.getString(R.string.field_Min_Pwr);
        if (condition == Alert.AlertCondition.HeartRate_Max)
            return MainApplication.mContext.getString(R.string.field_Max_HR);
        if (condition == Alert.AlertCondition.HeartRate_Min)
            return MainApplication.mContext.getString(R.string.field_Min_HR);
        if (condition == Alert.AlertCondition.Cadence_Max)
            return MainApplication.mContext.getString(R.string.field_Max_Cad);
        if (condition == Alert.AlertCondition.Cadence_Min)
            return MainApplication.mContext.getString(R.string.field_Min_Cad);
        return "Unknown";
    }

    /**
     * Gives the unit text shown next to an alert threshold: minutes for time, a distance unit that
     * follows the user's setting, and one shared unit for each max/min pair. Unlisted or null
     * conditions return an empty string, which callers can concatenate without a null check.
     */
    public static String getUnit(Alert.AlertCondition condition)
    {
        if (condition == Alert.AlertCondition.Time)
            return MainApplication.mContext.getString(R.string.minutes);
        else if (condition == Alert.AlertCondition.Distance)
        {
            // A true result from getCurrentUnit() selects miles; false falls through to kilometres
            // below. The setting is read on every call, so a changed preference takes effect on
            // the next call.
            if (DataUnitConvert.getInstance(MainApplication.mContext).getCurrentUnit())
            {
                return MainApplication.mContext.getString(R.string.unit_mi_en);
            }
            return MainApplication.mContext.getString(R.string.unit_km_en);
        }
        else if (condition == Alert.AlertCondition.Power_Max)
            return MainApplication.mContext.getString(R.string.power_Unit);
        else if (condition == Alert.AlertCondition.Power_Min)
            return MainApplication.mContext.getString(R.string.power_Unit);
        else if (condition == Alert.AlertCondition.HeartRate_Max)
            return MainApplication.mContext.getString(R.string.heartRate_Unit);
        else if (condition == Alert.AlertCondition.HeartRate_Min)
            return MainApplication.mContext.getString(R.string.heartRate_Unit);
        else if (condition == Alert.AlertCondition.Cadence_Max)
            return MainApplication.mContext.getString(R.string.cadence_Unit);
        else if (condition == Alert.AlertCondition.Cadence_Min)
            return MainApplication.mContext.getString(R.string.cadence_Unit);
        return "";
    }

    /**
     * Picks a drawable for a sensor by its type number, with a connected and a not-connected
     * variant for each type. Any status other than the connected constant gets the non-connected
     * icon. The message must not be null, since getSensorType() is called on it directly.
     */
    public static int getIconResource(com.melnevel.blelib.bean.Sensor.sensor_data_message sensorMessage)
    {
        switch (sensorMessage.getSensorType().getNumber())
        {
            // Type 0 gets the generic sensor icon here, while getString gives the same number its
            // own invalid-type label.
            case 0:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_sensor;
                else
                    return R.drawable.icon_sensor_non;
            case 1:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_hrm;
                else
                    return R.drawable.icon_hrm_non;
            case 2:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_speedcadence;
                else
                    return R.drawable.icon_speedcadence_non;
            // Types 3 and 4 both use the power icons, so the icon alone does not tell the two
            // power sensor kinds apart; their labels in getString differ.
            case 3:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_power;
                else
                    return R.drawable.icon_power_non;
            case 4:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_power;
                else
                    return R.drawable.icon_power_non;
            case 5:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_cad;
                else
                    return R.drawable.icon_cad_non;
            case 6:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_speed;
                else
                    return R.drawable.icon_speed_non;
            case 9:
                if (sensorMessage.getSensorStatusType() == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED)
                    return R.drawable.icon_tstation;
                else
                    return R.drawable.icon_tstation_non;
            // Types without an icon, such as 7 or 8, return -1 instead of a resource id, so
            // callers need to test for it before using the value as a drawable.
            default:
                return -1;
        }
    }

    /**
     * Returns the display name of a device language by the enum's number. Sixteen numbers are
     * handled, not contiguous: 1 through 11, plus 13, 15, 18, 20 and 31.
     */
    public static String getString(Config.LANGUAGE_TYPE type)
    {
        // The order of the cases has no effect. A number such as 12 or 14 matches nothing and
        // returns "Unknown".
        switch (type.getNumber())
        {
            case 18:
                return MainApplication.mContext.getString(R.string.Hungary);
            case 1:
                return MainApplication.mContext.getString(R.string.English);
            case 2:
                return MainApplication.mContext.getString(R.string.Spanish);
            case 3:
                return MainApplication.mContext.getString(R.string.French);
            case 4:
                return MainApplication.mContext.getString(R.string.German);
            case 5:
                return MainApplication.mContext.getString(R.string.Japanese);
            case 6:
                return MainApplication.mContext.getString(R.string.Italian);
            case 20:
                return MainApplication.mContext.getString(R.string.Slovakia);
            case 7:
                return MainApplication.mContext.getString(R.string.Portuguese);
            case 13:
                return MainApplication.mContext.getString(R.string.CzechRepublic);
            case 9:
                return MainApplication.mContext.getString(R.string.Chinese_simplified);
            case 10:
                return MainApplication.mContext.getString(R.string.Chinese_traditional);
            case 8:
                return MainApplication.mContext.getString(R.string.Korean);
            case 11:
                return MainApplication.mContext.getString(R.string.Polish);
            case 15:
                return MainApplication.mContext.getString(R.string.Dutch);
            case 31:
                return MainApplication.mContext.getString(R.string.Thai);
        }

        return "Unknown";
    }

    /**
     * Gives the default name for a newly created page in the given language, covering the same
     * sixteen numbers as getString(LANGUAGE_TYPE). Unlike that method it never returns "Unknown":
     * unmatched languages get the default_page_name resource.
     */
    public static String getNewPageName(Config.LANGUAGE_TYPE type)
    {
        switch (type.getNumber())
        {
            case 18:
                return MainApplication.mContext.getString(R.string.pagename_Hungary);
            case 1:
                return MainApplication.mContext.getString(R.string.pagename_English);
            case 2:
                return MainApplication.mContext.getString(R.string.pagename_Spanish);
            case 3:
                return MainApplication.mContext.getString(R.string.pagename_French);
            case 4:
                return MainApplication.mContext.getString(R.string.pagename_German);
            case 5:
                return MainApplication.mContext.getString(R.string.pagename_Japanese);
            case 6:
                return MainApplication.mContext.getString(R.string.pagename_Italian);
            case 20:
                return MainApplication.mContext.getString(R.string.pagename_Slovakia);
            case 7:
                return MainApplication.mContext.getString(R.string.pagename_Portuguese);
            case 13:
                return MainApplication.mContext.getString(R.string.pagename_CzechRepublic);
            case 9:
                return MainApplication.mContext.getString(R.string.pagename_Chinese_simplified);
            case 10:
                return MainApplication.mContext.getString(R.string.pagename_Chinese_traditional);
            case 8:
                return MainApplication.mContext.getString(R.string.pagename_Korean);
            case 11:
                return MainApplication.mContext.getString(R.string.pagename_Polish);
            case 15:
                return MainApplication.mContext.getString(R.string.pagename_Dutch);
            case 31:
                return MainApplication.mContext.getString(R.string.pagename_Thai);
        }

        return MainApplication.mContext.getString(R.string.default_page_name);
    }

    /**
     * Translates a built-in page key into the given language. The key picks the resource family
     * and the language number picks the entry within it. For example, key "tour" with language 9
     * returns the Tour_Chinese_simplified string, while key "Tour" or an unlisted language returns
     * the key itself.
     */
    public static String getDefaultPageName(Config.LANGUAGE_TYPE type, String key)
    {
        // contentEquals compares characters exactly and is case-sensitive. A null key throws here,
        // before any branch is tried.
        if (key.contentEquals("road"))
        {
            // An unlisted language breaks out of this switch. Because the branches are else-if, it
            // goes straight to return key rather than trying another key.
            switch (type.getNumber())
            {
                case 13:
                    return MainApplication.mContext.getString(R.string.Road_CzechRepublic);
                case 15:
                    return MainApplication.mContext.getString(R.string.Road_Dutch);
                case 18:
                    return MainApplication.mContext.getString(R.string.Road_Hungary);
                case 1:
                    return MainApplication.mContext.getString(R.string.Road_English);
                case 2:
                    return MainApplication.mContext.getString(R.string.Road_Spanish);
                case 3:
                    return MainApplication.mContext.getString(R.string.Road_French);
                case 4:
                    return MainApplication.mContext.getString(R.string.Road_German);
                case 5:
                    return MainApplication.mContext.getString(R.string.Road_Japanese);
                case 6:
                    return MainApplication.mContext.getString(R.string.Road_Italian);
                case 20:
                    return MainApplication.mContext.getString(R.string.Road_Slovakia);
                case 7:
                    return MainApplication.mContext.getString(R.string.Road_Portuguese);
                case 9:
                    return MainApplication.mContext.getString(R.string.Road_Chinese_simplified);
                case 31:
                    return MainApplication.mContext.getString(R.string.Road_Thai);
                case 10:
                    return MainApplication.mContext.getString(R.string.Road_Chinese_traditional);
                case 8:
                    return MainApplication.mContext.getString(R.string.Road_Korean);
                case 11:
                    return MainApplication.mContext.getString(R.string.Road_Polish);
            }
        }
        else if (key.contentEquals("commute"))
        {
            switch (type.getNumber())
            {
                case 13:
                    return MainApplication.mContext.getString(R.string.Commute_CzechRepublic);
                case 15:
                    return MainApplication.mContext.getString(R.string.Commute_Dutch);
                case 18:
                    return MainApplication.mContext.getString(R.string.Commute_Hungary);
                case 1:
                    return MainApplication.mContext.getString(R.string.Commute_English);
                case 2:
                    return MainApplication.mContext.getString(R.string.Commute_Spanish);
                case 3:
                    return MainApplication.mContext.getString(R.string.Commute_French);
                case 4:
                    return MainApplication.mContext.getString(R.string.Commute_German);
                case 5:
                    return MainApplication.mContext.getString(R.string.Commute_Japanese);
                case 6:
                    return MainApplication.mContext.getString(R.string.Commute_Italian);
                case 20:
                    return MainApplication.mContext.getString(R.string.Commute_Slovakia);
                case 7:
                    return MainApplication.mContext.getString(R.string.Commute_Portuguese);
                case 9:
                    return MainApplication.mContext.getString(R.string.Commute_Chinese_simplified);
                case 31:
                    return MainApplication.mContext.getString(R.string.Commute_Thai);
                case 10:
                    return MainApplication.mContext.getString(R.string.Commute_Chinese_traditional);
                case 8:
                    return MainApplication.mContext.getString(R.string.Commute_Korean);
                case 11:
                    return MainApplication.mContext.getString(R.string.Commute_Polish);
            }
        }
        else if (key.contentEquals("tour"))
        {
            switch (type.getNumber())
            {
                case 13:
                    return MainApplication.mContext.getString(R.string.Tour_CzechRepublic);
                case 15:
                    return MainApplication.mContext.getString(R.string.Tour_Dutch);
                case 18:
                    return MainApplication.mContext.getString(R.string.Tour_Hungary);
                case 1:
                    return MainApplication.mContext.getString(R.string.Tour_English);
                case 2:
                    return MainApplication.mContext.getString(R.string.Tour_Spanish);
                case 3:
                    return MainApplication.mContext.getString(R.string.Tour_French);
                case 4:
                    return MainApplication.mContext.getString(R.string.Tour_German);
                case 5:
                    return MainApplication.mContext.getString(R.string.Tour_Japanese);
                case 6:
                    return MainApplication.mContext.getString(R.string.Tour_Italian);
                case 20:
                    return MainApplication.mContext.getString(R.string.Tour_Slovakia);
                case 7:
                    return MainApplication.mContext.getString(R.string.Tour_Portuguese);
                case 9:
                    return MainApplication.mContext.getString(R.string.Tour_Chinese_simplified);
                case 31:
                    return MainApplication.mContext.getString(R.string.Tour_Thai);
                case 10:
                    return MainApplication.mContext.getString(R.string.Tour_Chinese_traditional);
                case 8:
                    return MainApplication.mContext.getString(R.string.Tour_Korean);
                case 11:
                    return MainApplication.mContext.getString(R.string.Tour_Polish);
            }
        }
        else if (key.contentEquals("climbing"))
        {
            switch (type.getNumber())
            {
                case 13:
                    return MainApplication.mContext.getString(R.string.Climbing_CzechRepublic);
                case 15:
                    return MainApplication.mContext.getString(R.string.Climbing_Dutch);
                case 18:
                    return MainApplication.mContext.getString(R.string.Climbing_Hungary);
                case 1:
                    return MainApplication.mContext.getString(R.string.Climbing_English);
                case 2:
                    return MainApplication.mContext.getString(R.string.Climbing_Spanish);
                case 3:
                    return MainApplication.mContext.getString(R.string.Climbing_French);
                case 4:
                    return MainApplication.mContext.getString(R.string.Climbing_German);
                case 5:
                    return MainApplication.mContext.getString(R.string.Climbing_Japanese);
                case 6:
                    return MainApplication.mContext.getString(R.string.Climbing_Italian);
                case 20:
                    return MainApplication.mContext.getString(R.string.Climbing_Slovakia);
                case 7:
                    return MainApplication.mContext.getString(R.string.Climbing_Portuguese);
                case 9:
                    return MainApplication.mContext.getString(R.string.Climbing_Chinese_simplified);
                case 31:
                    return MainApplication.mContext.getString(R.string.Climbing_Thai);
                case 10:
                    return MainApplication.mContext.getString(R.string.Climbing_Chinese_traditional);
                case 8:
                    return MainApplication.mContext.getString(R.string.Climbing_Korean);
                case 11:
                    return MainApplication.mContext.getString(R.string.Climbing_Polish);
            }
        }
        else if (key.contentEquals("navigation"))
        {
            switch (type.getNumber())
            {
                case 13:
                    return MainApplication.mContext.getString(R.string.Navigation_CzechRepublic);
                case 15:
                    return MainApplication.mContext.getString(R.string.Navigation_Dutch);
                case 18:
                    return MainApplication.mContext.getString(R.string.Navigation_Hungary);
                case 1:
                    return MainApplication.mContext.getString(R.string.Navigation_English);
                case 2:
                    return MainApplication.mContext.getString(R.string.Navigation_Spanish);
                case 3:
                    return MainApplication.mContext.getString(R.string.Navigation_French);
                case 4:
                    return MainApplication.mContext.getString(R.string.Navigation_German);
                case 5:
                    return MainApplication.mContext.getString(R.string.Navigation_Japanese);
                case 6:
                    return MainApplication.mContext.getString(R.string.Navigation_Italian);
                case 20:
                    return MainApplication.mContext.getString(R.string.Navigation_Slovakia);
                case 7:
                    return MainApplication.mContext.getString(R.string.Navigation_Portuguese);
                case 9:
                    return MainApplication.mContext.getString(R.string.Navigation_Chinese_simplified);
                case 31:
                    return MainApplication.mContext.getString(R.string.Navigation_Thai);
                case 10:
                    return MainApplication.mContext.getString(R.string.Navigation_Chinese_traditional);
                case 8:
                    return MainApplication.mContext.getString(R.string.Navigation_Korean);
                case 11:
                    return MainApplication.mContext.getString(R.string.Navigation_Polish);
            }
        }
        else if (key.contentEquals("workouts"))
        {
            // Each of the six key branches lists the same sixteen language numbers, so supporting
            // a new language means adding a case to every switch here and to the two language
            // methods above.
            switch (type.getNumber())
            {
                case 13:
                    return MainApplication.mContext.getString(R.string.Workouts_CzechRepublic);
                case 15:
                    return MainApplication.mContext.getString(R.string.Workouts_Dutch);
                case 18:
                    return MainApplication.mContext.getString(R.string.Workouts_Hungary);
                case 1:
                    return MainApplication.mContext.getString(R.string.Workouts_English);
                case 2:
                    return MainApplication.mContext.getString(R.string.Workouts_Spanish);
                case 3:
                    return MainApplication.mContext.getString(R.string.Workouts_French);
                case 4:
                    return MainApplication.mContext.getString(R.string.Workouts_German);
                case 5:
                    return MainApplication.mContext.getString(R.string.Workouts_Japanese);
                case 6:
                    return MainApplication.mContext.getString(R.string.Workouts_Italian);
                case 20:
                    return MainApplication.mContext.getString(R.string.Workouts_Slovakia);
                case 7:
                    return MainApplication.mContext.getString(R.string.Workouts_Portuguese);
                case 9:
                    return MainApplication.mContext.getString(R.string.Workouts_Chinese_simplified);
                case 31:
                    return MainApplication.mContext.getString(R.string.Workouts_Thai);
                case 10:
                    return MainApplication.mContext.getString(R.string.Workouts_Chinese_traditional);
                case 8:
                    return MainApplication.mContext.getString(R.string.Workouts_Korean);
                case 11:
                    return MainApplication.mContext.getString(R.string.Workouts_Polish);
            }
        }

        // Fallback for both an unknown key and an unknown language: any string passed as key comes
        // back unchanged and untranslated.
        return key;
    }

    /**
     * Only the wheel-size sensor setting has a label. Other values, or null, return "Unknown".
     */
    public static String getString(Sensor.SensorData data)
    {
        if (data == Sensor.SensorData.WheelSize)
            return MainApplication.mContext.getString(R.string.SENSOR_DATA_WHEELSIZE);
        return "Unknown";
    }

    public static String getUnit(Sensor.SensorData data)
    {
        // The unit is a fixed literal rather than a resource, so it is not translated. Other
        // values return an empty string.
        if (data == Sensor.SensorData.WheelSize)
            return "mm";
        return "";
    }
}
