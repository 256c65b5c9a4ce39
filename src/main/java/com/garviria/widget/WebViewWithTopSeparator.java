/*
 * WebView that draws a thin top separator over its page after the normal drawing. The line fades
 * from transparent to opaque as the page scrolls through the first fadeRange pixels, or the whole
 * scrollable distance if that is shorter.
 */
package com.garviria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewWithTopSeparator extends WebView {

    private Paint separatorPaint;
    private float separatorHeight;
    private int fadeRange;

    public WebViewWithTopSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;

        separatorPaint = new Paint();
        separatorPaint.setColor(getContext().getColor(ColorResources.separator));

        separatorHeight = 1 * density;
        // With density 2 the line is 2 pixels thick and becomes opaque after 300 pixels of
        // scrolling.
        fadeRange = (int) (150 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int verticalScrollOffset = computeVerticalScrollOffset();
        int controlledScrollRange = Math.min(computeVerticalScrollRange() - computeVerticalScrollExtent(), fadeRange);
        // The offset is capped at the smaller of fadeRange and the scrollable distance, so the
        // alpha runs from 0 to 255; an offset of 150 against a range of 300 gives 127.
        int separatorAlpha = (int) (255.f * Math.min(verticalScrollOffset, controlledScrollRange) / controlledScrollRange);
        separatorPaint.setAlpha(separatorAlpha);
        // Adding the scroll offset to the rect's top and bottom keeps the line at the top of the
        // part currently shown.
        canvas.drawRect(0,
                verticalScrollOffset,
                getWidth(),
                verticalScrollOffset + separatorHeight,
                separatorPaint);
    }
}
