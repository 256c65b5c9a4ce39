/*
 * Shows an integer value as a horizontal track with a highlighted segment, a round thumb and the
 * number above it, and lets the user drag to change it. The current ValueMapper converts the value
 * to a thumb x within the padded track when the value is set and on layout, and converts a touch x
 * back to a value. GestureHandler passes touch positions to a listener built in initAttributes,
 * which stores the new value, calls onValueChanged only when the value differs, and redraws.
 */
package com.garviria.android.photoeffect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garviria.android.photoeffect.ColorResources;
import com.garviria.android.photoeffect.StyleableAttrs;
import com.garviria.android.photoeffect.ThemeAttrs;
import com.utils.display.DimenUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * A slider bar that displays and adjusts the photo effect intensity value.
 */
public final class PhotoEffectSliderBar extends View {
    /**
     * Pixel x of the thumb centre, assigned only from filterValue in setFilterValue and onLayout,
     * so a dragged thumb snaps to the position of the mapped value.
     */
    private int thumbX;
    private int filterValue;
    private final GestureHandler touchHandler;

    /**
     * Both constructors repeat the same setup, so a change to one has to be copied to the other;
     * initAttributes runs last because it reads the default colors and configures the paints
     * assigned here.
     */
    public PhotoEffectSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchHandler = new GestureHandler(this);
        this.trackRect = new Rect();
        this.activeRect = new Rect();
        this.trackPaint = new Paint();
        this.activeTrackPaint = new Paint();
        this.textPaint = new Paint();
        this.thumbShadowPaint = new Paint();
        this.trackColor = getContext().getColor(ColorResources.sliderTrackColor);
        this.trackThickness = DimenUtil.dpToPx(2);
        // Default range -100 to 100, handed to the initial signed mapper below.
        this.minValue = -100;
        this.maxValue = 100;
        this.thumbRadius = DimenUtil.dpToPx(14);
        this.textOffset = DimenUtil.dpToPx(20);
        this.textSize = DimenUtil.spToPx(12);
        this.thumbPaint = new Paint();
        this.dimPaint = new Paint();
        // initAttributes always replaces this with the accent color attribute, or with 0 when that
        // attribute is not set.
        this.activeColor = -16711681;
        this.thumbColor = -1;
        this.dimColor = Color.parseColor("#424d4d4d");
        this.textColor = getContext().getColor(ColorResources.sliderTextColor);
        // The mapper captures min and max now; setMinValue and setMaxValue change only the fields,
        // and the new limits apply once setEnableNegativeValue builds a fresh mapper.
        this.valueMapper = new SignedValueMapper(minValue, maxValue);
        // Default listener ignores values, so onPositionChanged never needs a null check.
        this.onValueChanged = (Function1) NoOpValueListener.INSTANCE;
        this.initAttributes(context, attrs);
    }

    private final Rect trackRect;
    private final Rect activeRect;
    private final Paint trackPaint;
    private final Paint activeTrackPaint;
    private final Paint textPaint;
    private final Paint thumbShadowPaint;
    private int trackColor;
    private final int trackThickness;
    private int minValue;
    private int maxValue;
    private int thumbRadius;
    private final int textOffset;
    private final int textSize;
    private final Paint thumbPaint;
    private final Paint dimPaint;
    private int activeColor;
    private int thumbColor;
    private int dimColor;
    private int textColor;
    private ValueMapper valueMapper;
    private Function1<? super Integer, Unit> onValueChanged;

    /**
     * Used by the local listener class in initAttributes to reach the mapper.
     */
    public static final ValueMapper getValueMapper(PhotoEffectSliderBar bar) {
        return bar.valueMapper;
    }

    public final Function1<Integer, Unit> getOnValueChanged() {
        return (Function1<Integer, Unit>) this.onValueChanged;
    }

    public final void setOnValueChanged(Function1<? super Integer, Unit> onValueChanged) {
        this.onValueChanged = onValueChanged;
    }

    public final int getMinValue() {
        return this.minValue;
    }

    public final void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public final int getMaxValue() {
        return this.maxValue;
    }

    public final void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public final int getFilterValue() {
        return this.filterValue;
    }

    /**
     * Stores the value and moves the thumb but neither redraws nor calls onValueChanged; the touch
     * path does both itself, and other callers need invalidate to show the change. No range check
     * happens here.
     */
    public final void setFilterValue(int value) {
        this.filterValue = value;
        this.thumbX = this.valueMapper.toPosition(value, this.getPaddingLeft(), this.getWidth() - this.getPaddingRight());
    }

    public final boolean getEnableNegativeValue() {
        // Negative values count as enabled exactly when the current mapper is the signed one.
        return this.valueMapper instanceof SignedValueMapper;
    }

    public final void setEnableNegativeValue(boolean isEnable) {
        ValueMapper mapper = (ValueMapper) (isEnable ?
                (ValueMapper) (new SignedValueMapper(this.minValue, this.maxValue)) :
                (ValueMapper) (new UnsignedValueMapper(this.maxValue)));
        this.valueMapper = mapper;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets the stacking: active segment over the track, thumb over both, value text
        // on top.
        this.drawTrack(canvas);
        this.drawActiveTrack(canvas);
        this.drawThumb(canvas);
        this.drawValueText(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width is known only after layout, so the thumb position is recomputed here from the
        // stored value.
        this.thumbX = this.valueMapper.toPosition(this.filterValue, this.getPaddingLeft(), this.getWidth() - this.getPaddingRight());
    }

    private final void drawTrack(Canvas canvas) {
        // The track spans the padded width and is centered vertically; height 48 with thickness 2
        // gives top 23 and bottom 25, and a thickness of 3 also gives 23 to 25 after integer
        // division.
        this.trackRect.set(this.getPaddingLeft() + 0, this.getHeight() / 2 - this.trackThickness / 2, this.getWidth() - this.getPaddingRight(), this.getHeight() / 2 + this.trackThickness / 2);
        this.trackPaint.setColor(this.trackColor);
        canvas.drawRect(this.trackRect, this.trackPaint);
    }

    private final void drawActiveTrack(Canvas canvas) {
        // The mapper chooses both ends of the highlighted span from the thumb x and the padded
        // track bounds.
        this.activeRect.set(
                this.valueMapper.activeStart(this.thumbX, this.getPaddingLeft(), this.getWidth() - this.getPaddingRight()),
                this.getHeight() / 2 - this.trackThickness / 2,
                this.valueMapper.activeEnd(this.thumbX, this.getPaddingLeft(), this.getWidth() - this.getPaddingRight()),
                this.getHeight() / 2 + this.trackThickness / 2
        );
        this.activeTrackPaint.setColor(this.activeColor);
        canvas.drawRect(this.activeRect, this.activeTrackPaint);
    }

    private final void drawThumb(Canvas canvas) {
        int x = this.thumbX;
        int centerY = this.getHeight() / 2;
        // The blurred shadow circle is drawn 1 dp lower and before the thumb, so it shows only as
        // a soft rim below it.
        canvas.drawCircle((float) x, (float) (centerY + DimenUtil.dpToPx(1)), (float) this.thumbRadius, this.thumbShadowPaint);
        canvas.drawCircle((float) x, (float) centerY, (float) this.thumbRadius, this.thumbPaint);
    }

    private final void drawValueText(Canvas canvas) {
        int x = this.thumbX;
        // The text baseline sits textOffset above the vertical centre, and the paint's CENTER
        // alignment centers the text on the thumb x.
        float textY = (float) (this.getHeight() / 2 - this.textOffset);
        canvas.drawText(String.valueOf(this.filterValue), (float) x, textY, this.textPaint);
    }

    private final void initAttributes(Context context, AttributeSet attrs) {
        TypedValue typedValue = new TypedValue();
        // A new TypedValue has data 0, so this reads accentColor with style resource 0; index 0
        // below is its slot in the one-element array.
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{ThemeAttrs.accentColor});
        this.activeColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                StyleableAttrs.sliderBarAttrs
        );
        this.textColor = styledAttributes.getColor(StyleableAttrs.sliderTextColor, this.textColor);
        this.trackColor = styledAttributes.getColor(StyleableAttrs.sliderTrackColor, this.trackColor);
        this.thumbColor = styledAttributes.getColor(StyleableAttrs.sliderThumbColor, this.thumbColor);
        styledAttributes.recycle();
        this.thumbPaint.setColor(this.thumbColor);
        this.dimPaint.setColor(this.dimColor);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.textPaint.setTextSize((float) this.textSize);
        // A blur radius of 4 px softens the shadow paint's edges.
        BlurMaskFilter shadowFilter = new BlurMaskFilter(4.0F, BlurMaskFilter.Blur.NORMAL);
        this.thumbShadowPaint.setMaskFilter(shadowFilter);
        this.thumbShadowPaint.setColor(Color.parseColor("#26000000"));
        this.thumbShadowPaint.setAntiAlias(true);
        final class PositionChangedListener extends Lambda implements Function1 {
            /**
             * Converts a touch x to a value with the current mapper and the padded bounds and
             * stores it, which also snaps thumbX to that value's position.
             */
            public final void onPositionChanged(int it) {
                // Read before the update so the callback fires only on a real change: dragging to
                // a position that still maps to 10 leaves it silent.
                int previousValue = PhotoEffectSliderBar.this.getFilterValue();
                PhotoEffectSliderBar.this.setFilterValue(
                        PhotoEffectSliderBar.getValueMapper(PhotoEffectSliderBar.this)
                                .toValue(
                                        it,
                                        PhotoEffectSliderBar.this.getPaddingLeft(),
                                        PhotoEffectSliderBar.this.getWidth() - PhotoEffectSliderBar.this.getPaddingRight()
                                )
                );
                if (previousValue != PhotoEffectSliderBar.this.getFilterValue()) {
                    PhotoEffectSliderBar.this.getOnValueChanged().invoke(PhotoEffectSliderBar.this.getFilterValue());
                }

                // Redraws on every position report, whether or not the value changed.
                PhotoEffectSliderBar.this.invalidate();
            }

            @Override
            public Object invoke(Object value) {
                this.onPositionChanged(((Number) value).intValue());
                return Unit.INSTANCE;
            }

            PositionChangedListener() {
                super(1);
            }
        }
        // The handler calls this listener with the positions of touch events it receives through
        // onTouchEvent.
        this.touchHandler.setValueChangeListener(new PositionChangedListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.touchHandler.onTouchEvent(event);
    }

    public PhotoEffectSliderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchHandler = new GestureHandler(this);
        this.trackRect = new Rect();
        this.activeRect = new Rect();
        this.trackPaint = new Paint();
        this.activeTrackPaint = new Paint();
        this.textPaint = new Paint();
        this.thumbShadowPaint = new Paint();
        this.trackColor = getContext().getColor(ColorResources.sliderTrackColor);
        this.trackThickness = DimenUtil.dpToPx(2);
        this.minValue = -100;
        this.maxValue = 100;
        this.thumbRadius = DimenUtil.dpToPx(14);
        this.textOffset = DimenUtil.dpToPx(20);
        this.textSize = DimenUtil.spToPx(12);
        this.thumbPaint = new Paint();
        this.dimPaint = new Paint();
        this.activeColor = -16711681;
        this.thumbColor = -1;
        this.dimColor = Color.parseColor("#424d4d4d");
        this.textColor = getContext().getColor(ColorResources.sliderTextColor);
        this.valueMapper = new SignedValueMapper(this.minValue, this.maxValue);
        this.onValueChanged = (Function1) NoOpValueListener.INSTANCE;
        this.initAttributes(context, attrs);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
