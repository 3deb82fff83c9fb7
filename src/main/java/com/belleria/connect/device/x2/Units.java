/*
 * A distance-unit choice (kilometers or miles) paired with the display name that getName returns.
 */
package com.belleria.connect.device.x2;

public class Units extends Item {
    public enum UnitsType{
        Kilometers,
        Miles
    }

    public UnitsType mType;
    private String mName = "";

    public Units(UnitsType type, String name){
        mType = type;
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }
}
