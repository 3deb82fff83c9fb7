// Stand-in for MPAndroidChart 3.0.x's ColorTemplate: colour helpers.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** "#rrggbb" to an opaque colour int, e.g. "#10a9ed" gives 0xff10a9ed. */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return 0xff000000 | (color & 0xffffff);
    }
}
