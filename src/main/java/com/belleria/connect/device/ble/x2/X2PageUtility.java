/*
 * Converts between the app's X2Page list and the device's list of Config.page_msg messages, in
 * both directions. convertFromConfig looks up each data id in X2PageField.AllFieldMap. It derives
 * a layout from the page type, the data count and, for counts 5 and 6, the page mode, and it
 * repairs bad names and statuses with defaults. convertToConfig writes the field ids, a 1-based
 * page index, the visibility status, a coarse page type and a page mode for each layout. The mode
 * values must stay consistent with the checks in convertFromConfig so that a round trip restores
 * the same layout.
 */
package com.belleria.connect.device.ble.x2;

import android.util.Log;

import com.melnevel.blelib.bean.Config;

import java.util.ArrayList;
import java.util.List;

public class X2PageUtility {

    private static final String TAG = "Tool_X2PageUtility";

    /**
     * Returns a new list, empty rather than null when the input is null or empty, with one X2Page
     * per message in input order. Bad values in a message are replaced and logged, not thrown.
     */
    public static ArrayList<X2Page> convertFromConfig(List<Config.page_msg> list) {
        ArrayList<X2Page> arrayList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Config.page_msg page_msg : list) {
                X2Page.PAGE_TYPE page_type;
                List<Integer> dataList = page_msg.getDataList();
                Config.PAGE_TYPE pageType = page_msg.getPageType();
                int dataCount = page_msg.getDataCount();
                int pageMode = page_msg.getPageMode();
                String pageName = page_msg.getPageName();
                int status = page_msg.getStatus();
                ArrayList<X2PageField> x2PageFieldArray = new ArrayList<>();
                // Each unknown id is replaced by X2Utility.getDefaultField() rather than dropped,
                // so the field list keeps one entry per id in the message. For example, data [257,
                // 259] gives the speed field followed by the default field.
                for (Integer fieldKey : dataList) {
                    X2PageField field = X2PageField.AllFieldMap.get(fieldKey);
                    if (field == null) {
                        Log.w(TAG, "[convertFromConfig]Invalid field id, using default field.");
                        field = X2Utility.getDefaultField();
                    }
                    x2PageFieldArray.add(field);
                }
                // The DATA case shares its body with default, so any page type not listed below is
                // also converted as a data page.
                switch (pageType) {
                    case enum_PAGE_TYPE_DATA:
                    default:
                        // Counts 1 to 4 map one-to-one to layouts. Counts 5 and 6 each have two
                        // layouts and need the page mode to choose between them.
                        switch (dataCount) {
                            case 1:
                                page_type = X2Page.PAGE_TYPE.DATA_1;
                                break;
                            case 2:
                                page_type = X2Page.PAGE_TYPE.DATA_11;
                                break;
                            case 3:
                                page_type = X2Page.PAGE_TYPE.DATA_111;
                                break;
                            case 4:
                                page_type = X2Page.PAGE_TYPE.DATA_1111;
                                break;
                            // Layouts with the same field count are told apart by the page mode
                            case 5:
                                // convertToConfig writes mode 1097 for DATA_1112 and 138 for
                                // DATA_212. A 5-field page with mode 1097 reads back as DATA_1112,
                                // and any other mode, 138 included, reads back as DATA_212.
                                if (pageMode == 1097) {
                                    page_type = X2Page.PAGE_TYPE.DATA_1112;
                                    break;
                                } else {
                                    page_type = X2Page.PAGE_TYPE.DATA_212;
                                    break;
                                }
                            case 6:
                                // Likewise, DATA_1122 is written with mode 1161 and DATA_2112 with
                                // 1098. Only 1161 selects DATA_1122; every other mode with 6
                                // fields gives DATA_2112.
                                if (pageMode == 1161) {
                                    page_type = X2Page.PAGE_TYPE.DATA_1122;
                                    break;
                                } else {
                                    page_type = X2Page.PAGE_TYPE.DATA_2112;
                                    break;
                                }
                            case 7:
                                page_type = X2Page.PAGE_TYPE.DATA_1222;
                                break;
                            case 8:
                                page_type = X2Page.PAGE_TYPE.DATA_2222;
                                break;
                            // Counts of 0 or above 8 land here. The page becomes DATA_1, but the
                            // field list built above is passed on unchanged, so its size can
                            // differ from one.
                            default:
                                Log.w(TAG, "[convertFromConfig]Invalid DATA dataCount, using 1.");
                                page_type = X2Page.PAGE_TYPE.DATA_1;
                                break;
                        }
                        break;
                    case enum_PAGE_TYPE_ELEVATION:
                        // Elevation, map and training pages accept only 0 to 2 data fields. Any
                        // other count falls back to the 0-field layout, but the fields are still
                        // kept.
                        switch (dataCount) {
                            case 0:
                                page_type = X2Page.PAGE_TYPE.ELEVATION_0;
                                break;
                            case 1:
                                page_type = X2Page.PAGE_TYPE.ELEVATION_1;
                                break;
                            case 2:
                                page_type = X2Page.PAGE_TYPE.ELEVATION_2;
                                break;
                            default:
                                Log.w(TAG, "[convertFromConfig]Invalid ELEVATION dataCount, using 0.");
                                page_type = X2Page.PAGE_TYPE.ELEVATION_0;
                                break;
                        }
                        break;
                    case enum_PAGE_TYPE_MAP:
                        switch (dataCount) {
                            case 0:
                                page_type = X2Page.PAGE_TYPE.MAP_0;
                                break;
                            case 1:
                                page_type = X2Page.PAGE_TYPE.MAP_1;
                                break;
                            case 2:
                                page_type = X2Page.PAGE_TYPE.MAP_2;
                                break;
                            default:
                                Log.w(TAG, "[convertFromConfig]Invalid MAP dataCount, using 0.");
                                page_type = X2Page.PAGE_TYPE.MAP_0;
                                break;
                        }
                        break;
                    case enum_PAGE_TYPE_TRAINING:
                        switch (dataCount) {
                            case 0:
                                page_type = X2Page.PAGE_TYPE.TRAINING_0;
                                break;
                            case 1:
                                page_type = X2Page.PAGE_TYPE.TRAINING_1;
                                break;
                            case 2:
                                page_type = X2Page.PAGE_TYPE.TRAINING_2;
                                break;
                            default:
                                Log.w(TAG, "[convertFromConfig]Invalid TRAINING dataCount, using 0.");
                                page_type = X2Page.PAGE_TYPE.TRAINING_0;
                                break;
                        }
                        break;
                }
                // Both null and empty names become the fixed text "PageName", so a page never gets
                // a blank name.
                if (pageName == null || pageName.isEmpty()) {
                    pageName = "PageName";
                    Log.w(TAG, "[convertFromConfig]Invalid page name, using default name.");
                }
                // Only 0 and 1 are kept. Anything else becomes 1, which is the value
                // convertToConfig writes for a page whose isHide() is false.
                if (status < 0 || status > 1) {
                    Log.w(TAG, "[convertFromConfig]Invalid status: " + status + ", using 1 instead.");
                    status = 1;
                }
                arrayList.add(new X2Page(x2PageFieldArray, page_type, pageName, status));
            }
        } else {
            Log.w(TAG, "[convertFromConfig]list is null or empty!");
        }
        return arrayList;
    }

    /**
     * Returns a new list, empty for null or empty input. The list position sets the page index, so
     * the first page gets index 1. Reordering the input therefore renumbers the pages.
     */
    public static ArrayList<Config.page_msg> convertToConfig(ArrayList<X2Page> arrayList) {
        ArrayList<Config.page_msg> arrayList2 = new ArrayList<>();
        if (arrayList == null || arrayList.isEmpty()) {
            Log.w(TAG, "[convertToConfig]list is null or empty!");
        } else {
            for (int i = 0; i < arrayList.size(); i++) {
                X2Page x2Page = arrayList.get(i);
                ArrayList<X2PageField> fieldList = x2Page.getFieldList();
                int mainPageStatus = x2Page.getMainPageStatus();
                X2Page.PAGE_TYPE type = x2Page.getType();
                String name = x2Page.getName();
                // Status is derived from isHide(): 1 for a visible page and 0 for a hidden one.
                // This is the inverse of the 0..1 range that convertFromConfig accepts.
                int status = (!x2Page.isHide()) ? 1 : 0;

                Config.page_msg.Builder newBuilder = Config.page_msg.newBuilder();
                for (X2PageField next : fieldList) {
                    // Only the ids are written. The labels stay on the app side and are restored
                    // from AllFieldMap when the page is read back.
                    newBuilder.addData(next.id);
                }
                newBuilder.setMainPageStatus(mainPageStatus)
                        .setPageIndex(i + 1)
                        .setPageName(name)
                        .setStatus(status);
                // The ten DATA layouts collapse to one device page type. The exact layout survives
                // only through the page mode set in the next switch and the number of data
                // entries.
                switch (type) {
                    case DATA_1:
                    case DATA_11:
                    case DATA_111:
                    case DATA_1111:
                    case DATA_1112:
                    case DATA_212:
                    case DATA_1122:
                    case DATA_2112:
                    case DATA_1222:
                    case DATA_2222:
                        newBuilder.setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_DATA);
                        break;
                    case ELEVATION_0:
                    case ELEVATION_1:
                    case ELEVATION_2:
                        newBuilder.setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_ELEVATION);
                        break;
                    case MAP_0:
                    case MAP_1:
                    case MAP_2:
                        newBuilder.setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_MAP);
                        break;
                    case TRAINING_0:
                    case TRAINING_1:
                    case TRAINING_2:
                        newBuilder.setPageType(Config.PAGE_TYPE.enum_PAGE_TYPE_TRAINING);
                        break;
                }
                // Each DATA layout gets its own mode. For example, DATA_111 with three fields is
                // written as mode 73 and data count 3, and convertFromConfig rebuilds DATA_111
                // from the count alone.
                switch (type) {
                    case DATA_1:
                        newBuilder.setPageMode(1);
                        break;
                    case DATA_11:
                        newBuilder.setPageMode(9);
                        break;
                    case DATA_111:
                        newBuilder.setPageMode(73);
                        break;
                    case DATA_1111:
                        newBuilder.setPageMode(585);
                        break;
                    case DATA_1112:
                        newBuilder.setPageMode(1097);
                        break;
                    case DATA_212:
                        newBuilder.setPageMode(138);
                        break;
                    case DATA_1122:
                        newBuilder.setPageMode(1161);
                        break;
                    case DATA_2112:
                        newBuilder.setPageMode(1098);
                        break;
                    case DATA_1222:
                        newBuilder.setPageMode(1169);
                        break;
                    case DATA_2222:
                        newBuilder.setPageMode(1170);
                        break;
                    // For elevation, map and training pages the mode equals the layout's field
                    // count. convertFromConfig uses only the data count for these types, not the
                    // mode.
                    case ELEVATION_0:
                    case MAP_0:
                    case TRAINING_0:
                        newBuilder.setPageMode(0);
                        break;
                    case ELEVATION_1:
                    case MAP_1:
                    case TRAINING_1:
                        newBuilder.setPageMode(1);
                        break;
                    case ELEVATION_2:
                    case MAP_2:
                    case TRAINING_2:
                        newBuilder.setPageMode(2);
                        break;
                }
                arrayList2.add(newBuilder.build());
            }
        }
        return arrayList2;
    }
}
