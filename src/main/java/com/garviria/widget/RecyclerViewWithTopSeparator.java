/*
 * RecyclerView that paints a thin line across its top after its own content, fading the line in as
 * the list is scrolled down. The line's opacity rises from zero at the top to the color's own
 * alpha. It reaches full strength once the scroll offset equals the smaller of fadeRange and the
 * scrollable distance.
 */
package com.garviria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewWithTopSeparator extends RecyclerView {

    private static final int SEPARATOR_COLOR = Color.parseColor("#22000000");
    /**
     * Kept apart so draw can scale the color's own alpha instead of full opacity.
     */
    private static final int SEPARATOR_ALPHA = Color.alpha(SEPARATOR_COLOR);

    private Paint separatorPaint;
    private float separatorHeight;
    private int fadeRange;
    private boolean showSeparator = true;

    public RecyclerViewWithTopSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;

        separatorPaint = new Paint();
        separatorPaint.setColor(SEPARATOR_COLOR);

        separatorHeight = 1 * density;
        // With density 2 the line is 2 pixels tall and reaches full strength after 300 pixels of
        // scrolling.
        fadeRange = (int) (150 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (showSeparator) {
            int verticalScrollOffset = computeVerticalScrollOffset();
            int controlledScrollRange = Math.min(computeVerticalScrollRange() - computeVerticalScrollExtent(), fadeRange);
            // For a fadeRange of 300 and a scroll offset of 150 the line gets half of
            // SEPARATOR_ALPHA; offsets beyond the range are capped, so it never exceeds that
            // alpha.
            int separatorAlpha = (int) ((float) SEPARATOR_ALPHA * Math.min(verticalScrollOffset, controlledScrollRange) / controlledScrollRange);
            separatorPaint.setAlpha(separatorAlpha);
            canvas.drawRect(getLeft(),
                    0,
                    getRight(),
                    separatorHeight,
                    separatorPaint);
        }
    }

    /**
     * When false, draw skips the line entirely.
     */
    public void setIsShowSeparator(boolean isShow) {
        showSeparator = isShow;
    }
}
