/*
 * A seek bar that paints a tapered track and, over the normal bar, either a brush-preview circle
 * above the thumb or a filled dot on the track. Both are driven by one shared alpha field: the
 * preview is drawn with alpha and the dot with 255 minus alpha, so fading one in fades the other
 * out. showBrushColor animates alpha up to 255 and hideIndicator animates it back to 0 after a
 * delay. Both animators write alpha through one listener that triggers a redraw. onLayout sizes
 * the track drawable and rebuilds its path, which draw then fills.
 */
package com.garviria.lib.doodle.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.garviria.lib.doodle.DoodleColors;
import com.garviria.lib.doodle.DoodleDimens;
import com.garviria.lib.doodle.DoodleDrawables;

/**
 * An extended Seekbar which also draws an indicator bubble and brush color
 */
public class BrushSizeSeekBar extends AppCompatSeekBar
{
    // below are used to draw a circle representing brush size with the radius in [minRadius, maxRadius]
    protected final float minRadius;
    /**
     * The preview fill radius runs linearly from minRadius at progress 0 to maxRadius at progress
     * 100; the ratio divides by 100, so it stays in 0..1 only while the bar's max is 100.
     */
    protected final float maxRadius;
    protected final int strokeColor;
    /**
     * Line width of the preview ring; also subtracted from bubbleRadius to size the dot drawn on
     * the track.
     */
    protected final float strokeWidth;

    /**
     * Each animator gets its single child ValueAnimator on first use and is then reused on later
     * calls.
     */
    protected final AnimatorSet showAnimator = new AnimatorSet();
    protected final AnimatorSet hideAnimator = new AnimatorSet();

    /**
     * The color of the brush.
     */
    protected int brushColor;

    /**
     * Half of the bubbleSize dimension; the track dot is drawn with radius bubbleRadius minus
     * strokeWidth.
     */
    protected float bubbleRadius;

    /**
     * Shared opacity from 0 to 255 for the preview bubble. It starts at 0, so at first only the
     * track dot shows, fully opaque.
     */
    protected int alpha;

    /**
     * Used by both animators: copies the animated int into alpha and uses postInvalidate, which
     * may be called off the UI thread, so onDraw repaints with the new value.
     */
    protected final ValueAnimator.AnimatorUpdateListener animationUpdateListener =
        new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                alpha = (int) animation.getAnimatedValue();
                postInvalidate();
            }};

    protected Drawable thumbDrawable;
    protected TaperedStrokeDrawable progressDrawable;

    /**
     * One Paint is reused for every circle, so onDraw sets style, color and alpha again before
     * each draw.
     */
    protected Paint paint;

    public BrushSizeSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BrushSizeSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // The dimension is a diameter; halving it gives the dot's outer radius.
        bubbleRadius = context.getResources().getDimension(DoodleDimens.bubbleSize) /2.0f;
        float barHeight = context.getResources().getDimension(DoodleDimens.barHeight);
        //set default thumb image
        thumbDrawable = ContextCompat.getDrawable(context, DoodleDrawables.brushSizeThumb);
        // Replaces any thumb supplied by the theme or attributes with the brush-size thumb.
        setThumb(thumbDrawable);
        // This local shadows the strokeColor field; both read the same color resource, the local
        // one only tinting the track.
        int strokeColor = ContextCompat.getColor(context, DoodleColors.seekBarColor);
        float end = getResources().getDimension(DoodleDimens.progressEndWidth);
        float start = getResources().getDimension(DoodleDimens.progressStartWidth);
        progressDrawable = new TaperedStrokeDrawable(strokeColor, start, end);
        // The track is drawn at roughly half opacity, which is why getOpacity reports TRANSLUCENT.
        progressDrawable.setAlpha(127);
        setProgressDrawable(progressDrawable);

        this.minRadius = getResources().getDimension(DoodleDimens.minBrushSize) / 2f;
        this.maxRadius = getResources().getDimension(DoodleDimens.maxBrushSize) / 2f;
        this.strokeColor = ContextCompat.getColor(getContext(), DoodleColors.seekBarColor);
        this.strokeWidth = getResources().getDimension(DoodleDimens.indicatorStrokeWidth);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Cancelling first makes repeated calls restart the delay instead of stacking fades. The fade
     * always runs from 255 to 0, not from the current alpha.
     */
    public void hideIndicator() {
        hideAnimator.cancel();
        if (hideAnimator.getChildAnimations().isEmpty()) {
            ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 0);
            alphaAnimator.setDuration(250);
            alphaAnimator.addUpdateListener(animationUpdateListener);
            hideAnimator.play(alphaAnimator);
        }
        // The bubble stays visible for 700 ms, then fades out over 250 ms.
        hideAnimator.setStartDelay(700);
        hideAnimator.start();
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        postInvalidate();
    }

    /**
     * Cancels any pending hide so the bubble does not fade while being shown. If a show fade is
     * already running it is left alone; otherwise it restarts from the current alpha, e.g. alpha
     * 100 fades 100 to 255 over 150 ms, so an interrupted hide resumes without a jump.
     */
    public void showBrushColor(int color) {
        hideAnimator.cancel();
        setBrushColor(color);

        if (!showAnimator.isRunning()) {
            showAnimator.cancel();
            if (showAnimator.getChildAnimations().isEmpty()) {
                ValueAnimator alphaAnimator = ValueAnimator.ofInt(alpha, 255);
                alphaAnimator.setDuration(150);
                alphaAnimator.addUpdateListener(animationUpdateListener);
                showAnimator.play(alphaAnimator);
            } else {
                ((ValueAnimator) showAnimator.getChildAnimations().get(0)).setIntValues(alpha, 255);
            }
            showAnimator.start();
        }
    }

    /**
     * Fills a trapezoid centred vertically in its bounds, startWidth thick at the left end and
     * endWidth thick at the right end.
     */
    private static class TaperedStrokeDrawable extends Drawable
    {
        final Paint paint;
        final float startWidth;
        final float endWidth;

        Path path;

        TaperedStrokeDrawable(int progressColor, float startWidth, float endWidth)
        {
            paint = new Paint();
            paint.setColor(progressColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.path = new Path();
        }

        /**
         * Must run after setBounds, since it reads the bounds size. Example: bounds 300 by 40,
         * startWidth 2, endWidth 10 give corners (0,19), (300,15), (300,25), (0,21); filling
         * closes the open contour.
         */
        void updatePath() {
            float r = getBounds().width();
            float h = getBounds().height() / 2f;
            path.reset();
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(0, h - startWidth / 2);
            path.lineTo(r, h - endWidth / 2);
            path.lineTo(r, h + endWidth / 2);
            path.lineTo(0, h + startWidth / 2);
        }

        /**
         * Until updatePath has run the path is empty, so nothing is drawn.
         */
        @Override
        public void draw(Canvas canvas)
        {
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha)
        {
            paint.setAlpha(alpha);
        }

        @Override
        public int getAlpha()
        {
            return paint.getAlpha();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter)
        {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // At alpha 0 the preview is skipped entirely.
        if (alpha > 0) {
            int save = canvas.save();
            // Example: minRadius 4, maxRadius 20, progress 50 gives ratio 0.5 and radius 12. The
            // ring is stroked at radius plus half strokeWidth, so its inner edge meets the fill's
            // edge.
            final float ratio = (float) this.getProgress() / 100.0f;
            final float radius = minRadius + ratio * (maxRadius - minRadius);
            final float maxRadius = radius + strokeWidth / 2.0f;
            // place the bubble above the thumb, one diameter higher than the top padding

            canvas.translate(
                    getPaddingLeft() + getThumb().getBounds().left,
                    (float) getPaddingTop() - radius * 2f);
            paint.setStyle(Style.FILL);
            paint.setColor(brushColor);
            // setColor already applies the color's own alpha; a fully transparent brush keeps
            // alpha 0 so only the ring shows, while any other color has its alpha replaced by the
            // animation alpha.
            if (Color.alpha(brushColor) == 0) {
                paint.setAlpha(0);
            }
            else {
                paint.setAlpha(alpha);
            }
            canvas.drawCircle(0, 0, radius, paint);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            // setColor resets the alpha, so the animation alpha is applied again after it.
            paint.setAlpha(alpha);
            canvas.drawCircle(0, 0, maxRadius, paint);
            // Undoes the bubble translation before the track dot is positioned.
            canvas.restoreToCount(save);
        }
        
        // draw progress indicator
        int progressAlpha = 255 - alpha;
        
        // The dot fades in as the bubble fades out, e.g. alpha 200 leaves 55.
        if (progressAlpha > 0) {
            final int save2 = canvas.save();
            // Despite its name this holds progress as a fraction. Example: width 340, padding 20
            // on each side, progress 25 gives left 0.25 × 300 = 75, so the dot centre sits at x =
            // 95 and at half the view height.
            final float maxradius = (float) this.getProgress() / 100.0f;
            final float padding = getPaddingLeft() + getPaddingRight();
            final float left = maxradius * (this.getWidth() - padding);
            canvas.translate(getPaddingLeft() + left, this.getHeight() / 2);

            paint.setStyle(Style.FILL);
            paint.setColor(brushColor);
            if (Color.alpha(brushColor) == 0) {
                paint.setAlpha(0);
            }
            else {
                paint.setAlpha(progressAlpha);
            }
            canvas.drawCircle(0, 0, bubbleRadius - strokeWidth, paint);
            canvas.restoreToCount(save2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The drawable bounds are the layout box inset by padding; updatePath must follow because
        // it reads those bounds.
        progressDrawable.setBounds(left + getPaddingLeft(), top + getPaddingTop(), right - getPaddingRight(), bottom - getPaddingBottom());
        progressDrawable.updatePath();
    }
}
