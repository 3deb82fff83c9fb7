/*
 * Abstract base whose subclasses return TYPE_TITLE (0) or TYPE_STEP (1) from getItemType.
 */
package com.belleria.connect.data;

public abstract class TrainingItem {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_STEP = 1;

    public abstract int getItemType();
}
