/*
 * Lets the user toggle a text outline and pick left, center or right alignment for a MoreWidget.
 * The constructor inflates the layout and routes checkbox clicks through outlineCallback, which
 * does nothing until bind swaps in a listener for the bound widget. bind also sets the initial
 * checkbox state, attaches a click listener to each alignment card, and subscribes on the main
 * thread to the widget's outline and alignment subjects until onDestroy completes destroySignal.
 * Clicks only push values into those subjects, and the checked states shown come back through the
 * subscriptions.
 */
package com.garviria.android.textpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.garviria.android.renrenex.model.widget.Widget;
import com.garviria.android.textpicker.widget.MoreWidget;
import com.garviria.widget.CheckableBorderCardView;
import com.garviria.widget.picker.PickerView;
import com.renrenex.util.rxutil.ObservableValue;
import com.renrenex.util.rxutil.RxBindings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.CompletableSubject;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * The View that allows an user to customize other text style such as alignment and outline.
 */

public final class MorePickerView extends FrameLayout implements PickerView {
    private final CompletableSubject destroySignal;
    /**
     * Set once from the offset_picker_selected dimension in pixels and exposed by observeOffset.
     */
    private ObservableValue<Integer> paddingPixels;
    /**
     * Read at click time, so the listener attached in the constructor reaches whichever widget
     * bind installed last.
     */
    private Function1<? super Boolean, Unit> outlineCallback;

    public MorePickerView(Context context) {
        this(context, null);
    }

    public MorePickerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public MorePickerView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        destroySignal = CompletableSubject.create();
        paddingPixels = new ObservableValue<>(
                getResources().getDimensionPixelSize(R.dimen.offset_picker_selected)
        );
        outlineCallback = MorePickerView$NoOpBooleanCallback.INSTANCE;
        inflate(context, R.layout.more_picker_view, this);
        bindOutlineClick();
    }

    private void bindOutlineClick() {
        CheckedTextView checkboxOutline =
                (CheckedTextView) findCachedView(R.id.text_outline_checkbox);

        // CheckedTextView does not toggle itself on click, so the value passed here is the state
        // from before the click.
        checkboxOutline.setOnClickListener(v ->
                outlineCallback.invoke(checkboxOutline.isChecked())
        );
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    public PickerView getView() {
        PickerView.DefaultImpls.getView(this);
        return this;
    }

    @Override
    public Observable<Integer> observeOffset() {
        return paddingPixels.observe();
    }

    @Override
    public void applyConstraints(ConstraintSet constraintSet) {

    }

    /**
     * Ends the subscriptions made in bind. The click listeners and outlineCallback stay in place.
     */
    @Override
    public void onDestroy() {
        destroySignal.onComplete();
    }

    @Override
    public void bind(Widget widget) {
        CheckedTextView checkboxOutline =
                (CheckedTextView) findCachedView(R.id.text_outline_checkbox);
        MoreWidget moreWidget = (MoreWidget) widget;
        // Shows the widget's current outline state before any subject value arrives.
        checkboxOutline.setChecked(moreWidget.isOutlineChecked());
        outlineCallback = new MorePickerView$OutlineCheckedListener(widget);

        ((CheckableBorderCardView) findCachedView(R.id.image_alignment_right))
                .setOnClickListener(new MorePickerView$AlignRightClickListener(widget));
        ((CheckableBorderCardView) findCachedView(R.id.image_alignment_center))
                .setOnClickListener(new MorePickerView$AlignCenterClickListener(widget));
        ((CheckableBorderCardView) findCachedView(R.id.image_alignment_left))
                .setOnClickListener(new MorePickerView$AlignLeftClickListener(widget));

        RxBindings.subscribeUntil(
                moreWidget.getOutlineCheckedSubject()
                        .observeOn(AndroidSchedulers.mainThread()),
                destroySignal,
                it -> {
                    CheckedTextView checkboxOutline1 =
                            (CheckedTextView) findCachedView(R.id.text_outline_checkbox);
                    checkboxOutline1.setChecked(it);
                    return Unit.INSTANCE;
                }
        );

        // Each card is checked only when the alignment equals its own string. Example: "center"
        // checks the center card and unchecks the other two. Any other value, null included,
        // unchecks all three.
        RxBindings.subscribeUntil(
                moreWidget.getAlignmentSubject()
                        .observeOn(AndroidSchedulers.mainThread()),
                destroySignal,
                alignment -> {
                    CheckableBorderCardView imageLeft =
                            (CheckableBorderCardView) findCachedView(R.id.image_alignment_left);

                    imageLeft.setChecked(Intrinsics.areEqual(alignment, "left"));

                    CheckableBorderCardView imageCenter =
                            (CheckableBorderCardView) findCachedView(R.id.image_alignment_center);
                    imageCenter.setChecked(Intrinsics.areEqual(alignment, "center"));

                    CheckableBorderCardView imageRight =
                            (CheckableBorderCardView) findCachedView(R.id.image_alignment_right);
                    imageRight.setChecked(Intrinsics.areEqual(alignment, "right"));
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Each id is looked up with findViewById once and then cached. A null result reads back as
     * null, so a missing view is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    private HashMap viewCache;
}
