/*
 * A named, serializable switch item whose checked state is a mutable flag and whose name is fixed
 * at construction.
 */
package com.belleria.connect.device.x2;

import java.io.Serializable;

public class Page extends SwitchItem implements Serializable {
    private String mName;
    /**
     * Starts false until setChecked runs, because Java initializes boolean fields to false.
     */
    private boolean mbSwitch;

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
        mbSwitch = checked;
    }

    public Page(String name) {
        mName = name;
    }

    @Override
    public int getItemType() {
        // Every Page returns the constant 2, whatever its name or checked state.
        return 2;
    }
}
