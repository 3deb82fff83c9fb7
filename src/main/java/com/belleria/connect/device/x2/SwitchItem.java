/*
 * Abstract row model for the switch list: each subtype gives a name, a TYPE_ constant that selects
 * its row styling, and a checked state.
 */
package com.belleria.connect.device.x2;

public abstract class SwitchItem {
    public static final int TYPE_Sensor = 0;
    public static final int TYPE_Notify = 1;
    public static final int TYPE_Page = 2;
    public static final int TYPE_Alert = 3;

    public abstract String getName();
    public abstract int getItemType();
    public abstract boolean isChecked();
    public abstract void setChecked(boolean bChecked);
}
