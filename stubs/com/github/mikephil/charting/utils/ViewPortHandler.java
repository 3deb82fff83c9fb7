// Stand-in for MPAndroidChart 3.0.x's ViewPortHandler: the chart's drawing area, passed to value
// formatters. The code only names the type, and nothing is drawn here, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
