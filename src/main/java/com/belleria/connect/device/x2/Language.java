/*
 * Item that pairs one of four LanguageType values with a display name, which getName returns
 * unchanged.
 */
package com.belleria.connect.device.x2;

public class Language extends Item {
    public enum LanguageType {ZH_TW, ZH_CN, EN, JA};
    public LanguageType mType;
    private String mName;

    public Language(LanguageType type, String name) {
        mType = type;
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
