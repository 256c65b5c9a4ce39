/*
 * ScrollView that paints a thin separator line at the top of its visible area, with an opacity
 * that grows as the view scrolls. draw computes the alpha from the scroll offset on each pass and
 * draws the line after the regular content so it lies on top.
 */
package com.garviria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithTopSeparator extends ScrollView {

    private Paint separatorPaint;
    private float separatorHeight;
    private int fadeRange;

    public ScrollViewWithTopSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;

        separatorPaint = new Paint();
        separatorPaint.setColor(getContext().getColor(ColorResources.separator));

        separatorHeight = 1 * density;
        fadeRange = (int) (150 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int verticalScrollOffset = computeVerticalScrollOffset();
        int controlledScrollRange = Math.min(computeVerticalScrollRange() - computeVerticalScrollExtent(), fadeRange);
        // The alpha goes from 0 to 255 across the smaller of fadeRange and the scrollable
        // distance; with a fadeRange of 300 and an offset of 150 it is 127, and any offset past
        // the range stays at 255.
        int separatorAlpha = (int) (255.f * Math.min(verticalScrollOffset, controlledScrollRange) / controlledScrollRange);
        separatorPaint.setAlpha(separatorAlpha);
        // The rect is shifted down by the scroll offset so it stays at the top of the visible area
        // as the content scrolls.
        canvas.drawRect(0,
                verticalScrollOffset,
                getWidth(),
                verticalScrollOffset + separatorHeight,
                separatorPaint);
    }
}
