/*
 * Wraps one Step and always reports TYPE_STEP, which sets it apart from TrainingTitle.
 */
package com.belleria.connect.data;

public class TrainingStep extends TrainingItem {
    private Step mStep;

    public TrainingStep(Step step) {
        this.mStep = step;
    }

    public Step getStep() {
        return mStep;
    }

    @Override
    public int getItemType() {
        return TYPE_STEP;
    }

}
