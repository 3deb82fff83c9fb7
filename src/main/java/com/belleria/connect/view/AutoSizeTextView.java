package com.belleria.connect.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width and height on one line.
 */
public class AutoSizeTextView extends TextView {

    /**
     * The text is never made smaller than this, in pixels.
     */
    private static final float MIN_TEXT_SIZE_PX = 8f;

    public AutoSizeTextView(Context context) {
        super(context);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shrinks the text size, starting from the current one, until the text fits the view's
     * content area, sets it, and returns it in pixels. A view not yet laid out keeps its size.
     */
    public float resizeTextSize() {
        float size = getTextSize();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return size;
        }

        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX
                && (paint.measureText(text, 0, text.length()) > width
                || paint.getFontSpacing() > height)) {
            size -= 1f;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return size;
    }
}
