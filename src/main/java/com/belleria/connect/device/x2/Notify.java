/*
 * A switchable list entry for one notification source, holding its type, display label and on/off
 * state. The state starts off and is changed only through setChecked. getItemType reports 1 for
 * every instance.
 */
package com.belleria.connect.device.x2;

public class Notify extends SwitchItem {

    public enum NotifyType {
        SmartNotifySetting,
        Call,
        SMS,
        Facebook,
        LINE,
        WHATSAPP,
        INSTAGRAM,
        WECHAT,
        KakaoTalk
    }

    public NotifyType mType;
    private String mName;
    private boolean mbSwitch = false;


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


    public Notify(NotifyType type, String name) {
        mType = type;
        mName = name;
    }

    @Override
    public int getItemType() {
        return 1;
    }


}
