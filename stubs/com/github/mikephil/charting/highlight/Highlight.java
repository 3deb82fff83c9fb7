// Stand-in for MPAndroidChart 3.0.x's Highlight: the selected value handed to
// OnChartValueSelectedListener. The code only names the type and reads nothing from it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
