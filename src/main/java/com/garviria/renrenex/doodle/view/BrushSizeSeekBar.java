/*
 * Draws a brush-size seek bar with a tapered, half-transparent track and two crossfading brush
 * markers on top of the standard track and thumb. Both markers read the shared `alpha` field. At
 * 255, a preview circle sized between the minimum and maximum radius floats above the thumb. As
 * alpha falls toward 0, the preview fades and a small filled dot at the progress position fades in
 * at 255 minus alpha. showBrushColor fades the preview in over 150 ms, and fadeOutIndicator fades
 * it out over 250 ms after a 700 ms delay. Both fades write alpha through one shared listener that
 * requests a redraw, and onLayout sizes the track drawable and rebuilds its path.
 */
package com.garviria.renrenex.doodle.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.garviria.renrenex.doodle.DoodleColors;
import com.garviria.renrenex.doodle.DoodleDimens;
import com.garviria.renrenex.doodle.DoodleDrawables;

public class BrushSizeSeekBar extends AppCompatSeekBar {
    /**
     * Crossfade level from 0 to 255 shared by both markers; it starts at 0, so before any
     * animation only the small dot is drawn.
     */
    protected int alpha;
    /**
     * Each set gets its single child animator lazily on first use and keeps it, so repeated calls
     * reuse it instead of adding more.
     */
    protected final AnimatorSet showAnimator = new AnimatorSet();
    protected final AnimatorSet hideAnimator = new AnimatorSet();
    /**
     * Shared by the fade-in and fade-out children; the int cast holds because both are built with
     * ValueAnimator.ofInt.
     */
    protected final ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            alpha = (int) animation.getAnimatedValue();
            postInvalidate();
        }
    };

    /**
     * Kept as a field so onLayout can set its bounds and rebuild its cached path.
     */
    protected TaperDrawable progressDrawable;
    protected Drawable thumbDrawable;
    /**
     * Half of a diameter dimension; the dot is actually drawn at this radius minus strokeWidth.
     */
    protected float indicatorRadius;
    protected float trackWidth;
    /**
     * Defaults to 0, a fully transparent color, which makes onDraw skip both fills until a color
     * is set.
     */
    protected int brushColor;
    /**
     * Preview radius at progress 0; maxRadius is the radius at progress 100.
     */
    protected final float minRadius;
    protected final float maxRadius;
    /**
     * Width of the accent ring around the preview; it is also subtracted from the dot radius.
     */
    protected final float strokeWidth;
    protected final int accentColor;
    /**
     * One Paint is reused for every circle, so each drawing step sets style, color and alpha again
     * before it draws.
     */
    protected Paint paint;

    public BrushSizeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushSizeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Dimensions are stored as diameters and halved here into radii.
        indicatorRadius = context.getResources().getDimension(DoodleDimens.brush_indicator_diameter) / 2;
        trackWidth = context.getResources().getDimension(DoodleDimens.border_inactive_width);

        thumbDrawable = ContextCompat.getDrawable(context, DoodleDrawables.thumb);
        setThumb(thumbDrawable);

        int trackColor = ContextCompat.getColor(context, DoodleColors.accent);
        // The first width is the taper's height at the left end and the second, despite its
        // variable name, is the height at the right end.
        float progressWidth = (getResources().getDimension(DoodleDimens.brush_track_start_width));
        float progressPadding = (getResources().getDimension(DoodleDimens.brush_track_end_width));
        progressDrawable = new TaperDrawable(trackColor, progressWidth, progressPadding);
        // 0.5f * 255 is 127.5, which the cast truncates to 127, so the track is drawn at about
        // half opacity.
        progressDrawable.setAlpha((int) (0.5f * 255));
        setProgressDrawable(progressDrawable);

        // Both radii are halved diameters, so the preview radius at 50 progress is midway between
        // them.
        minRadius = getResources().getDimension(DoodleDimens.brush_min_diameter) / 2;
        maxRadius = getResources().getDimension(DoodleDimens.brush_max_diameter) / 2;
        accentColor = ContextCompat.getColor(getContext(), DoodleColors.accent);
        strokeWidth = getResources().getDimension(DoodleDimens.border_matte_thickness);

        // Anti-aliasing keeps the circle edges smooth; style and color are set per draw in onDraw.
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void fadeOutIndicator() {
        // Cancelling first means each call restarts the 700 ms wait before the 250 ms fade. The one
        // fade-out animator is reused, so the set never grows.
        hideAnimator.cancel();
        if (hideAnimator.getChildAnimations().isEmpty()) {
            // The fade always starts at 255, so when the delay ends the preview is drawn fully
            // opaque before fading, whatever alpha it held before.
            ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 0);
            alphaAnimator.setDuration(250);
            alphaAnimator.addUpdateListener(alphaUpdateListener);
            hideAnimator.play(alphaAnimator);
        }
        // The delay is set again before every start and applies each time, since cancel resets the
        // set.
        hideAnimator.setStartDelay(700);
        hideAnimator.start();
    }

    public void setBrushColor(int color) {
        brushColor = color;
        postInvalidate();
    }

    public void showBrushColor(int color) {
        // Stops any pending or running fade-out, so a preview shown mid-delay is not hidden
        // moments later.
        hideAnimator.cancel();
        setBrushColor(color);

        // While a fade-in is already running, only the color changes and that fade keeps going
        // with its original start value.
        if (showAnimator.isRunning())
            return;

        showAnimator.cancel();
        // Starts from the current alpha, so a partly faded preview brightens without first
        // dropping to 0. The one fade-in animator is reused, so the set never grows.
        if (showAnimator.getChildAnimations().isEmpty()) {
            ValueAnimator alphaAnimator = ValueAnimator.ofInt(alpha, 255);
            alphaAnimator.setDuration(150);
            alphaAnimator.addUpdateListener(alphaUpdateListener);
            showAnimator.play(alphaAnimator);
        } else {
            ((ValueAnimator) showAnimator.getChildAnimations().get(0)).setIntValues(alpha, 255);
        }
        showAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track and thumb are drawn first, so both markers appear on top of them.
        super.onDraw(canvas);

        // At alpha 0 the preview is skipped entirely and only the dot below can show.
        if (alpha > 0) {
            int sc = canvas.save();
            // Progress is treated as 0 to 100; with minRadius 4, maxRadius 20 and progress 25, p
            // is 0.25 and radius is 4 + 0.25 * 16 = 8.
            float p = (float) getProgress() / 100;
            float radius = minRadius + p * (maxRadius - minRadius);
            // Moves the origin to the thumb's left edge and a full diameter above the top padding,
            // so the circle's center sits above the bar.
            canvas.translate(getPaddingLeft() + getThumb().getBounds().left,
                    getPaddingTop() - radius * 2);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(brushColor);
            // setAlpha replaces the color's own alpha, so without this check a fully transparent
            // brush color would be painted at the animated alpha; here it paints nothing and only
            // the ring shows.
            if (Color.alpha(brushColor) == 0)
                paint.setAlpha(0);
            else
                paint.setAlpha(alpha);
            canvas.drawCircle(0, 0, radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(accentColor);
            paint.setAlpha(alpha);
            // A stroke is centered on its path, so a radius half a stroke larger puts the ring's
            // inner edge exactly on the fill's edge.
            canvas.drawCircle(0, 0, radius + strokeWidth / 2, paint);
            // Undoes the translate so the dot below is positioned from the view's own origin.
            canvas.restoreToCount(sc);
        }

        // Mirror of the preview's alpha: at alpha 200 the dot is drawn at 55, and at 255 it is
        // skipped.
        int indicatorAlpha = 255 - alpha;
        if (indicatorAlpha > 0) {
            int sc = canvas.save();
            float p = (float) getProgress() / 100;
            // Unlike the preview, the dot's x comes from progress across the padded width rather
            // than from the thumb bounds.
            float dx = p * (getWidth() - getPaddingLeft() - getPaddingRight());
            // Integer division happens before the float conversion, so a height of 41 gives 20,
            // not 20.5.
            float dy = getHeight() / 2;
            canvas.translate(getPaddingLeft() + dx, dy);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(brushColor);
            if (Color.alpha(brushColor) == 0)
                paint.setAlpha(0);
            else
                paint.setAlpha(indicatorAlpha);
            // The dot radius is shrunk by the stroke width, so with indicatorRadius 10 and
            // strokeWidth 2 it is drawn at 8.
            canvas.drawCircle(0, 0, indicatorRadius - strokeWidth, paint);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // updatePath reads only the width and height of these bounds, so the left and top offsets
        // do not move the path.
        progressDrawable.setBounds(left + getPaddingLeft(),
                top + getPaddingTop(),
                right - getPaddingRight(),
                bottom - getPaddingBottom());
        // The path is cached, so it must be rebuilt after the bounds change or the old taper would
        // keep being drawn.
        progressDrawable.updatePath();
    }

    /**
     * Fills a trapezoid centered on the horizontal midline that narrows or widens from startWidth
     * at the left to endWidth at the right. The path stays empty until updatePath runs, so drawing
     * before the first layout shows nothing.
     */
    private static class TaperDrawable extends Drawable {
        final Paint paint = new Paint();
        Path path;

        final float startWidth;
        final float endWidth;

        TaperDrawable(int color, float start, float end) {
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            startWidth = start;
            endWidth = end;

            path = new Path();
        }

        /**
         * With height 40, startWidth 8 and endWidth 2, the corners are (0,16), (width,19),
         * (width,21) and (0,24); the contour is left open, and filling it closes it.
         */
        void updatePath() {
            float width = getBounds().width();
            float height = getBounds().height();
            float centerY = height / 2;

            path.reset();
            path.setFillType(Path.FillType.WINDING);
            path.moveTo(0, centerY - startWidth / 2);
            path.lineTo(width, centerY - endWidth / 2);
            path.lineTo(width, centerY + endWidth / 2);
            path.lineTo(0, centerY + startWidth / 2);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        /**
         * Alpha goes onto the paint after the constructor's setColor, so it overrides the color's
         * alpha; the seek bar relies on this to show the track at 127.
         */
        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        /**
         * Reported as translucent regardless of the current alpha.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getAlpha() {
            return paint.getAlpha();
        }
    }
}
