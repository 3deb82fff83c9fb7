/*
 * Holds one switch-list entry for a sensor. The name and type are fixed at construction, the
 * switch starts false and changes only through setChecked, and getItemType always returns 0.
 */
package com.belleria.connect.device.x2;

public class Sensor extends SwitchItem {
    private String mName;
    private boolean mbSwitch;

    public SensorType mType;


    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isChecked() {
        return mbSwitch;
    }

    @Override
    public void setChecked(boolean checked) {
        this.mbSwitch = checked;
    }

    public Sensor(SensorType type, String name) {
        mType = type;
        mName = name;
    }

    @Override
    public int getItemType() {
        return 0;
    }
    public enum SensorType {
        Power,
        HeartRate,
        Cadence
    }
    public enum SensorData{
        WheelSize
    }
}
