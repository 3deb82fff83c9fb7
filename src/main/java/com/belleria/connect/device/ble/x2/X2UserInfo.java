/*
 * Holds the user's FTP, maximum heart rate and weight, read from a device user-data message. The
 * class rebuilds that message, using zone lists computed by X2FitnessMath.
 */
package com.belleria.connect.device.ble.x2;

import com.melnevel.blelib.bean.Config;

import java.util.ArrayList;
import java.util.List;

public class X2UserInfo {
    public int ftp = -1;
    public int maxHR = -1;
    public int weight = -1;

    /**
     * The constructor always overwrites weight and ftp with the message values, so only maxHR can
     * keep -1. It does so when the heart-rate list is empty, and hasMaxHR then returns false.
     */
    public X2UserInfo(Config.user_data_msg user_data_msg) {
        int lastHr = -1;
        this.weight = user_data_msg.getWeight();
        List<Integer> hrmList = user_data_msg.getSectionData().getHrmList();
        this.ftp = user_data_msg.getSectionData().getFTP();
        // The last heart-rate zone bound is the maximum heart rate
        if (hrmList != null && hrmList.size() > 0) {
            lastHr = hrmList.get(hrmList.size() - 1);
        }
        this.maxHR = lastHr;
    }

    /**
     * Builds zone lists from maxHR and ftp even when they are -1. A later read through the
     * constructor takes maxHR from whatever value getHRRank placed last.
     */
    public Config.user_data_msg convertToX2UserData() {
        ArrayList<Integer> hrRank = X2FitnessMath.getHRRank(this.maxHR);
        ArrayList<Integer> powerRank = X2FitnessMath.getPowerRank(this.ftp);
        Config.section_data_msg.Builder newBuilder = Config.section_data_msg.newBuilder();

        newBuilder.setFTP(ftp);
        newBuilder.addAllHrm(hrRank);
        newBuilder.addAllPower(powerRank);

        Config.user_data_msg.Builder newBuilder2 = Config.user_data_msg.newBuilder();
        newBuilder2.setSectionData(newBuilder.build());
        newBuilder2.setWeight(weight);
        return newBuilder2.build();
    }

    /**
     * The -1 initial value means unset, so zero counts as a set value.
     */
    public boolean hasFTP() {
        return ftp >= 0;
    }

    public boolean hasMaxHR() {
        return maxHR >= 0;
    }

    public boolean hasWeight() {
        return weight >= 0;
    }
}
