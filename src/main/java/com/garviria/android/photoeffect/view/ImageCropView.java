/*
 * Keeps the crop rectangle's edges in view pixels, written by CropRectConsumer through the static
 * setters, and draws from them a dimmed surround, four corner marks, a rule-of-thirds grid and an
 * outline. setCropWidget links the view to a crop state in two ways: gesture events from the
 * lazily built detector flow to the state, and a one-shot pre-draw hook centers the crop area and
 * starts the rect updates. Touch events feed that same detector. setAutoDisposable should be
 * called before setCropWidget, which reads the field at that moment.
 */
package com.garviria.android.photoeffect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.garviria.android.photoeffect.StyleableAttrs;
import com.garviria.android.photoeffect.model.crop.CropPreviewState;
import com.common.gesture.GestureDetector;
import com.common.gesture.rx.GestureEvent;
import com.common.gesture.rx.GestureObservableConfig;
import com.common.gesture.rx.ObservableGestureDetector;
import com.garviria.util.rxutil.AutoDisposable;
import com.utils.display.DimenUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * This view is an overlay for the main content, it shows the crop rect and grid lines, dims the outside
 * of the crop rect and forwards the touch gestures to the crop widget.
 */
public final class ImageCropView extends View {

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // Setters for the crop rect, used by CropRectConsumer.
    public static final void setCropBottom(ImageCropView view, int bottom) {
        // None of the setters redraws; the caller asks for that once all four edges are set.
        view.bottom = bottom;
    }

    public static final void setCropLeft(ImageCropView view, int left) {
        view.left = left;
    }

    public static final void setCropRight(ImageCropView view, int right) {
        view.right = right;
    }

    public static final void setCropTop(ImageCropView view, int top) {
        view.top = top;
    }

    /**
     * Overlay color.
     */
    private int overlayColor = Color.parseColor("#CC333333");

    /**
     * Color of the grid lines.
     */
    private int borderColor = Color.parseColor("#80FFFFFF");

    private final Paint cornerPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    /**
     * Crop edges in this view's pixel coordinates, all 0 until the first rect arrives.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Length of each arm of a corner mark, in pixels.
     */
    private int cornerLength = DimenUtil.dpToPx(25);
    private float cornerStrokeWidth = DimenUtil.dpToPx(5);

    private AutoDisposable autoDisposable;

    /**
     * Created on first read, so touch handling and the gesture stream share one detector.
     */
    private final Lazy gestureDetector = LazyKt.lazy(new GestureDetectorInitializer(this));

    /**
     * Field initializers have already run when a constructor calls this, so the parsed colors
     * serve as fallbacks and the stroke width is ready for the paints.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                StyleableAttrs.cropImageViewAttrs
        );
        overlayColor = typedArray.getColor(StyleableAttrs.overlayColor, overlayColor);
        borderColor = typedArray.getColor(StyleableAttrs.borderColor, borderColor);

        // The styled array has to be recycled after use; nothing is read from it past this point.
        typedArray.recycle();

        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(cornerStrokeWidth);
        cornerPaint.setStyle(Paint.Style.STROKE);

        gridPaint.setColor(borderColor);
        gridPaint.setStrokeWidth(DimenUtil.dpToPxFloat(0.5f));

        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(DimenUtil.dpToPx(2));

        new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw overlay
        canvas.save();
        // The clip set here is undone by restore, so only the overlay fill skips the crop rect and
        // the later marks can draw anywhere.
        Rect rectWindow = new Rect(left, top, right, bottom);
        clipOutside(canvas, rectWindow);
        canvas.drawColor(overlayColor);
        canvas.restore();

        // A stroke is centered on its path, so moving each corner path out by half the stroke puts
        // the stroke's inner edge on the crop edge; a 10 px stroke sits 5 px outside.
        float halfCornerStrokeWidth = cornerStrokeWidth / 2;
        float cornerLeft = left - halfCornerStrokeWidth;
        float cornerRight = right + halfCornerStrokeWidth;
        float cornerTop = top - halfCornerStrokeWidth;
        float cornerBottom = bottom + halfCornerStrokeWidth;

        // draw corner that is at top left
        Path path = new Path();
        // Each corner is an open L path: one arm of cornerLength runs to the corner point, then a
        // second arm of the same length leaves it at a right angle.
        path.moveTo(cornerLeft + cornerLength, cornerTop);
        path.lineTo(cornerLeft, cornerTop);
        path.lineTo(cornerLeft, cornerTop + cornerLength);
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, cornerPaint);

        // draw corner that is at top right
        path = new Path();
        path.moveTo(cornerRight - cornerLength, cornerTop);
        path.lineTo(cornerRight, cornerTop);
        path.lineTo(cornerRight, cornerTop + cornerLength);
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, cornerPaint);

        // draw corner that is at bottom right
        path = new Path();
        path.moveTo(cornerRight - cornerLength, cornerBottom);
        path.lineTo(cornerRight, cornerBottom);
        path.lineTo(cornerRight, cornerBottom - cornerLength);
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, cornerPaint);

        // draw corner that is at bottom left
        path = new Path();
        path.moveTo(cornerLeft + cornerLength, cornerBottom);
        path.lineTo(cornerLeft, cornerBottom);
        path.lineTo(cornerLeft, cornerBottom - cornerLength);
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, cornerPaint);

        // draw grid
        int lineYTop = top + (bottom - top) / 3;
        int lineYBottom = top + 2 * (bottom - top) / 3;

        canvas.drawLine(left, lineYTop, right, lineYTop, gridPaint);
        canvas.drawLine(left, lineYBottom, right, lineYBottom, gridPaint);

        int lineXLeft = left + (right - left) / 3;
        int lineXRight = left + 2 * (right - left) / 3;

        canvas.drawLine(lineXLeft, top, lineXLeft, bottom, gridPaint);
        canvas.drawLine(lineXRight, top, lineXRight, bottom, gridPaint);

        // draw outline of the crop rect
        canvas.drawLine(left, top, right, top, outlinePaint);
        canvas.drawLine(left, bottom, right, bottom, outlinePaint);

        canvas.drawLine(left, top, left, bottom, outlinePaint);
        canvas.drawLine(right, top, right, bottom, outlinePaint);
    }

    private void clipOutside(Canvas canvas, Rect rect) {
        // clipOutRect exists from API 26; older versions get the same clip from clipRect with
        // Region.Op.DIFFERENCE.
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutRect(rect);
        } else {
            canvas.clipRect(rect, Region.Op.DIFFERENCE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result tells the framework whether this view consumed the event.
        return getGestureDetector().onTouchEvent(event, null, null);
    }

    private Observable<GestureEvent> getGestureEventStream() {
        // Each call wraps the shared detector in a new ObservableGestureDetector, and flatMap with
        // IdentityMapper merges its per-gesture sources into one event stream.
        ObservableGestureDetector observableGestureDetector = new ObservableGestureDetector(getGestureDetector(), new GestureObservableConfig());
        return observableGestureDetector.flatMap(IdentityMapper.INSTANCE);
    }

    private GestureDetector getGestureDetector() {
        Lazy lazy = gestureDetector;
        KProperty property = propertyRefs[0];
        return (GestureDetector) lazy.getValue();
    }

    public final void setCropWidget(CropPreviewState cropWidget) {
        // The disposable that i1 returns for a GestureEventConsumer goes into the current
        // autoDisposable, so that field should be set first.
        Disposable disposable = getGestureEventStream().i1(new GestureEventConsumer(cropWidget));
        com.renrenex.util.rxutil.DisposableUtils.addTo(disposable, autoDisposable);

        ViewTreeObserver vto = getViewTreeObserver();
        // This view serves as both the view and the crop view of the listener, which takes offsets
        // from this view's size before the next draw.
        vto.addOnPreDrawListener(new PreDrawListener(this, vto, this, cropWidget));
    }

    public final void setAutoDisposable(AutoDisposable autoDisposable) {
        this.autoDisposable = autoDisposable;
    }

    public final AutoDisposable getAutoDisposable() {
        return autoDisposable;
    }

    // Property metadata of the lazily created gesture detector.
    static final KProperty[] propertyRefs = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageCropView.class), "gestureDetector", "getGestureDetector()Lcom/garviria/gesture/GestureDetector;"))};
}
