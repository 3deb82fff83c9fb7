/*
 * Models one alert as a switchable list item with a type, a display name and an on/off state,
 * exposed through the SwitchItem overrides. mConditionMap holds string values keyed by
 * AlertCondition and is filled by callers.
 */
package com.belleria.connect.device.x2;

import java.io.Serializable;
import java.util.Map;

public class Alert extends SwitchItem implements Serializable {


    public enum AlertType {

        Time, Distance, Power, HeartRate, Cadence

    }

    public enum AlertCondition {

        Time,
        Distance,
        Power_Max,
        Power_Min,
        HeartRate_Max,
        HeartRate_Min,
        Cadence_Max,
        Cadence_Min
    }

    public AlertType mType;
    public Map<AlertCondition,String> mConditionMap;

    @Override
    public int getItemType() {
        return 3;
    }
    private boolean mbSwitch;
    private String mName;
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isChecked() {
        return mbSwitch;
    }

    @Override
    public void setChecked(boolean isChecked) {
        mbSwitch = isChecked;
    }

    /**
     * The switch starts unchecked because mbSwitch defaults to false, and mConditionMap stays null
     * until a caller assigns it.
     */
    public Alert(AlertType mType, String name) {
        this.mType = mType;
        mName = name;
    }
}
