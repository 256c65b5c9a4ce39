/*
 * Shows a widget's canvas shape options in a list and keeps the highlighted entry in step with
 * that widget's selected shape. bind casts the widget to CanvasWidget, keeps it as the target for
 * taps, loads its layout size options into the adapter, and passes its selected-shape stream to
 * subscribeUntil with completeSubject as the lifecycle. A tap goes from the adapter through
 * ShapeClickHandler to CanvasWidget.selectCanvasShape. Shapes from the selection stream come back
 * through ShapeSelectionHandler, which finds their position by id and hands it to the adapter and
 * the list. release drops the widget and completes the subject.
 */
package com.garviria.android.renrenex.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.android.renrenex.model.CanvasShape;
import com.garviria.android.renrenex.model.widget.Widget;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.picker.PickerView;
import com.renrenex.util.rxutil.RxBindings;
import com.renrenex.util.view.ScrollToCenterLayoutManager;
import com.renrenex.util.view.SpacingItemDecoration;

import app.editor.util.DimenUtil;
import app.editor.widget.canvas.size.CanvasWidget;

import io.reactivex.Observable;
import io.reactivex.subjects.CompletableSubject;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CanvasPickerView extends ConstraintLayout implements PickerView {

    private final RecyclerView recyclerView;
    private final CanvasShapeAdapter shapeAdapter;
    /**
     * Set by bind and read by ShapeSelectionHandler to turn a shape into a position. It stays null
     * until bind runs.
     */
    private List<? extends CanvasShape> layoutSizeOptions;

    public CanvasPickerView(Context context) {
        this(context, null);
    }

    public CanvasPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Target for taps. It is null before bind and after release, and onShapeSelected ignores taps
     * while it is null.
     */
    private CanvasWidget selectionListener;

    /**
     * Handed by bind to RxBindings.subscribeUntil as the lifecycle of the selected-shape
     * subscription; release completes it.
     */
    private final CompletableSubject completeSubject;
    private f.k.d.b<Integer> pickerHeightRelay;

    public CanvasPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        CompletableSubject create = CompletableSubject.create();
        this.completeSubject = create;
        // Seeded with the picker_height dimension in pixels; observePickerHeight returns this same
        // object.
        this.pickerHeightRelay = f.k.d.b.M1(getResources().getDimensionPixelSize(R.dimen.picker_height));

        // Inflating first is what lets findViewById find recycler_canvas_picker among this view's
        // children.
        inflate(context, R.layout.view_canvas_picker, this);
        View listView = findViewById(R.id.recycler_canvas_picker);
        this.recyclerView = (RecyclerView) listView;
        this.shapeAdapter = new CanvasShapeAdapter();
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(new ScrollToCenterLayoutManager(context, 0, false));
        recyclerView.i(new SpacingItemDecoration(DimenUtil.dpToPx(32), 0));
        recyclerView.setAdapter(shapeAdapter);
        // Taps on a shape go to ShapeClickHandler, which forwards them to onShapeSelected.
        shapeAdapter.setOnShapeClick(new ShapeClickHandler());
    }

    public final void setData(List<? extends CanvasShape> shapeOption) {
        // Appends to whatever the adapter already holds and then redraws the whole list. Adapter
        // positions match layoutSizeOptions indices only when the adapter started empty.
        shapeAdapter.getItems().addAll(shapeOption);
        shapeAdapter.notifyDataSetChanged();
    }

    @Override
    public Observable<Integer> observePickerHeight() {
        f.k.d.b<Integer> pickerHeight = this.pickerHeightRelay;
        return pickerHeight;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void release() {
        // With the listener cleared first, a tap after release reaches no widget. Completing the
        // subject then ends the lifecycle that bind passed to subscribeUntil.
        selectionListener = null;
        completeSubject.onComplete();
    }

    @Override
    public void onShow() {
    }

    @Override
    public PickerView getView() {
        // The default implementation's result is discarded; the view itself is returned.
        PickerView.DefaultImpls.getView(this);
        return this;
    }

    @Override
    public void applyConstraints(androidx.constraintlayout.widget.a set) {
    }

    @Override
    public void bind(Widget widget) {
        // The cast throws ClassCastException unless the widget is a CanvasWidget.
        CanvasWidget canvasWidget = (CanvasWidget) widget;
        selectionListener = canvasWidget;
        List<CanvasShape> options = canvasWidget.getLayoutSizeOptions();
        // Stored before the subscription below, so ShapeSelectionHandler never finds this list
        // null.
        layoutSizeOptions = options;
        setData(options);

        f.k.d.b selectedShape = canvasWidget.getSelectedCanvasShape();
        CompletableSubject lifecycle = completeSubject;
        ShapeSelectionHandler selectionHandler = new ShapeSelectionHandler();
        RxBindings.subscribeUntil(selectedShape, lifecycle, selectionHandler);
    }


    /**
     * Reached only from taps, and does nothing when no widget is bound.
     */
    private final void onShapeSelected(CanvasShape canvasShape) {
        CanvasWidget canvasWidget = selectionListener;
        if (canvasWidget != null) {
            canvasWidget.selectCanvasShape(canvasShape);
        }
    }


    /**
     * Turns a selected shape into its index in layoutSizeOptions and marks that index as selected.
     */
    private final class ShapeSelectionHandler extends Lambda implements Function1<CanvasShape, Unit> {
        ShapeSelectionHandler() {
            super(1);
        }

        public final void onSelectedShape(CanvasShape canvasShape) {
            int selectedPosition = 0;
            // A linear search by id with Objects.equals, where the first match wins. Example:
            // options with ids a, b, c and a shape with id c give position 2. An id missing from
            // the list gives -1.
            Iterator<? extends CanvasShape> it = CanvasPickerView.this.layoutSizeOptions.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (!Objects.equals(it.next().getId(), canvasShape.getId())) {
                        selectedPosition++;
                    } else {
                        break;
                    }
                } else {
                    selectedPosition = -1;
                    break;
                }
            }

            // The -1 result is passed on unchanged to both the adapter and the list.
            shapeAdapter.setSelectedIndex(selectedPosition);
            recyclerView.t1(selectedPosition);
        }

        @Override
        public Unit invoke(CanvasShape canvasShape) {
            onSelectedShape(canvasShape);
            return Unit.INSTANCE;
        }
    }

    /**
     * Only forwards the tap. The highlight does not move here; it moves only when
     * ShapeSelectionHandler receives a shape from the widget's stream.
     */
    private final class ShapeClickHandler extends Lambda implements Function1<CanvasShape, Unit> {
        ShapeClickHandler() {
            super(1);
        }

        public final void onShapeClicked(CanvasShape canvasShape) {
            CanvasPickerView.this.onShapeSelected(canvasShape);
        }

        @Override
        public Unit invoke(CanvasShape canvasShape) {
            onShapeClicked(canvasShape);
            return Unit.INSTANCE;
        }
    }
}
