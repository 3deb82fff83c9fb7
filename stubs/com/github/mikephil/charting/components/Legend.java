// Stand-in for MPAndroidChart 3.0.x's Legend: the form drawn next to each data set label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE
    }

    private LegendForm mForm;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
