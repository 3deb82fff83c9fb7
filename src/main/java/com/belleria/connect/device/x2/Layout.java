/*
 * Static lookups that turn an X2Page.PAGE_TYPE into layout facts: its page category and label, how
 * many fields it has, how many rows it splits into, and each field's width in a two-column grid.
 * LayoutAdapter combines them: the field count sizes each page's field list, the row count divides
 * the view height, and the spans drive the grid. For DATA_ types each suffix digit is one row and
 * gives that row's field count: a 1 is a full-width field (span 2) and a 2 is two half-width
 * fields (span 1 each). Types not listed fall back to eight half-width fields in four rows.
 */
package com.belleria.connect.device.x2;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2Page;

public class Layout {

    /**
     * Each special category covers the _0, _1 and _2 variants. Every other type, including all
     * DATA_ layouts, is Normal.
     */
    public static PageType getPageType(X2Page.PAGE_TYPE pagetype) {

        if (pagetype == X2Page.PAGE_TYPE.ELEVATION_0 ||
                pagetype == X2Page.PAGE_TYPE.ELEVATION_1 ||
                pagetype == X2Page.PAGE_TYPE.ELEVATION_2)
            return PageType.Altimeter;
        else if (pagetype == X2Page.PAGE_TYPE.MAP_0 ||
                pagetype == X2Page.PAGE_TYPE.MAP_1 ||
                pagetype == X2Page.PAGE_TYPE.MAP_2 )
            return PageType.Navigation;
        else if (pagetype == X2Page.PAGE_TYPE.TRAINING_0 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_1 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_2 )
            return PageType.Training;
        else {
            return PageType.Normal;
        }
    }

    /**
     * Normal returns the enum's own name, "Normal", instead of a localized string resource.
     */
    public static String getPageName(PageType pageType) {
        if (pageType == PageType.Altimeter) {
            return MainApplication.mContext.getString(R.string.page_Altimeter);
        } else if (pageType == PageType.Navigation) {
            return MainApplication.mContext.getString(R.string.page_Navigation);
        } else if (pageType == PageType.Training) {
            return MainApplication.mContext.getString(R.string.page_Training);
        } else {
            return PageType.Normal.name();
        }
    }

    /**
     * For DATA_ types this equals the sum of the suffix digits; for example, DATA_1222 gives
     * 1+2+2+2 = 7. For special pages the suffix digit is the number of fields below the header.
     */
    public static int getFieldNum(X2Page.PAGE_TYPE pagetype) {
        if (pagetype == X2Page.PAGE_TYPE.DATA_1)
            return  1;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_11)
            return  2;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_111)
            return  3;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1111)
            return  4;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1112)
            return  5;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_212)
            return  5;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1122)
            return  6;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_2112)
            return  6;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1222)
            return  7;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_2222)
            return  8;
        else if (pagetype == X2Page.PAGE_TYPE.ELEVATION_0 ||
                pagetype == X2Page.PAGE_TYPE.MAP_0 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_0)
            return  0;//只有標題欄
        else if (pagetype == X2Page.PAGE_TYPE.ELEVATION_1 ||
                pagetype == X2Page.PAGE_TYPE.MAP_1 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_1)
            return  1;
        else if (pagetype == X2Page.PAGE_TYPE.ELEVATION_2 ||
                pagetype == X2Page.PAGE_TYPE.MAP_2 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_2)
            return  2;
        else
            return  8;
    }

    /**
     * Equals the number of suffix digits for DATA_ types, so DATA_212 has 3 rows. Every other
     * type, including all the special pages, falls through to 4. A MAP_1 field row therefore gets
     * a quarter of the height.
     */
    public static int getRowsNum(X2Page.PAGE_TYPE pagetype) {
        if (pagetype == X2Page.PAGE_TYPE.DATA_1)
            return  1;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_11)
            return  2;
        else if (pagetype == X2Page.PAGE_TYPE.DATA_111 ||
                pagetype == X2Page.PAGE_TYPE.DATA_212)
            return  3;
        else
            return 4;
    }

    /**
     * For every listed type the array length equals getFieldNum, and each row's spans add up to
     * the grid's two columns. Example: DATA_2112 gives [1,1] [2] [2] [1,1].
     */
    public static int[] getFieldSpans(X2Page.PAGE_TYPE pagetype) {
        if (pagetype == X2Page.PAGE_TYPE.DATA_1)
            return new int[]{2};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_11)
            return new int[]{2, 2};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_111)
            return new int[]{2, 2, 2};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1111)
            return new int[]{2, 2, 2, 2};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1112)
            return new int[]{2, 2, 2, 1, 1};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_212)
            return new int[]{1, 1, 2, 1, 1};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1122)
            return new int[]{2, 2, 1, 1, 1, 1};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_2112)
            return new int[]{1, 1, 2, 2, 1, 1};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_1222)
            return new int[]{2, 1, 1, 1, 1, 1, 1};
        else if (pagetype == X2Page.PAGE_TYPE.DATA_2222)
            return new int[]{1, 1, 1, 1, 1, 1, 1, 1};
        else if (pagetype == X2Page.PAGE_TYPE.ELEVATION_0 ||
                pagetype == X2Page.PAGE_TYPE.MAP_0 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_0)
            return new int[]{};
        else if (pagetype == X2Page.PAGE_TYPE.ELEVATION_1 ||
                pagetype == X2Page.PAGE_TYPE.MAP_1 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_1)
            return new int[]{2};
        else if (pagetype == X2Page.PAGE_TYPE.ELEVATION_2 ||
                pagetype == X2Page.PAGE_TYPE.MAP_2 ||
                pagetype == X2Page.PAGE_TYPE.TRAINING_2)
            return new int[]{1, 1};
        else
            return new int[]{1, 1, 1, 1, 1, 1, 1, 1};
    }


    /**
     * Page category used to decide whether a header block is shown and which label it gets.
     */
    public enum PageType {
        Normal,
        Altimeter,
        Navigation,
        Training
    }

}
