/*
 * Shows border color choices in a two-row horizontal grid, with shadow and apply-to-all checkboxes
 * and an apply button, all wired to a BorderColorPresenter. bind sets the checkboxes from the
 * presenter's current border state. It then subscribes to the presenter's option list and
 * selected-option streams, and each stream redraws the grid through showColors. User actions flow
 * back the other way: color taps pass through colorSelectSubject, checkbox taps are throttled and
 * mapped to checked values, and the apply button completes the presenter's close signal. A small
 * consumer class handles each of these. The adapter and every subscription share completeSubject,
 * which release completes.
 */
package com.garviria.renrenex.view.picker.border;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import collage.CollageScrap;
import com.garviria.renrenex.model.BorderState;
import option.Option;
import com.garviria.renrenex.google_beta.R;
import com.garviria.renrenex.image.elrodor.ElroDor;
import com.garviria.util.rxutil.RxStreamsKtKt;
import com.garviria.util.rxutil.ValueSubject;
import com.garviria.widget.recyclerview.MarginItemDecoration;
import com.garviria.widget.picker.PickerView;
import com.jakewharton.rxbinding2.view.RxView;

import com.garviria.renrenex.editor.pickers.BorderColorPresenter;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BorderPickerView extends ConstraintLayout implements PickerView {

    /**
     * Shared lifecycle, given both to the adapter and to every subscribeUntil call.
     */
    private final CompletableSubject completeSubject;
    /**
     * Number of positions added past the selected index when showColors scrolls.
     */
    private final int scrollOffset;
    private BorderColorAdapter epoxyController;
    /**
     * The latest option list from the presenter, copied in by ColorOptionsHandler;
     * SelectedColorHandler redraws from it. It stays empty until the first list arrives.
     */
    private final List<Option> colorOptions;
    private ValueSubject<Integer> pickerHeight;
    /**
     * Carries taps from the adapter's callback to ColorSelectConsumer. As a PublishSubject it
     * drops any tap emitted before bindClicks subscribes.
     */
    private final PublishSubject<Option> colorSelectSubject;
    /**
     * Each child view is looked up on first use rather than at construction. The first getter call
     * comes after inflate, so findViewById sees the inflated children.
     */
    private final Lazy btnApplyLazy = LazyKt.lazy(new ApplyButtonFinder());
    private final Lazy btnShadowLazy = LazyKt.lazy(new ShadowCheckBoxFinder());
    private final Lazy btnApplyToAllLazy = LazyKt.lazy(new ApplyToAllCheckBoxFinder());
    private final Lazy borderColorListLazy = LazyKt.lazy(new ColorListFinder());

    public BorderPickerView(Context context) {
        this(context, null);
    }

    public BorderPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        CompletableSubject create = CompletableSubject.create();
        this.completeSubject = create;
        this.scrollOffset = 4;
        this.colorOptions = new ArrayList();
        this.pickerHeight = new ValueSubject<>(Integer.valueOf(getResources().getDimensionPixelSize(R.dimen.picker_height)));
        PublishSubject<Option> publishSubject = PublishSubject.create();
        this.colorSelectSubject = publishSubject;

        inflate(context, R.layout.view_border_picker, this);
        // The adapter's tap callback only pushes the option into colorSelectSubject. The adapter
        // is attached to the list later, in the first showColors call.
        this.epoxyController = new BorderColorAdapter(ElroDor.Companion.forCompletable(create), option -> {
            BorderPickerView.this.colorSelectSubject.onNext(option);
            return Unit.INSTANCE;
        });
        // Two spans, horizontal.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // Keeps up to 20 off-screen item views ready for reuse without rebinding.
        getMBorderColorListView().setItemViewCacheSize(20);
        getMBorderColorListView().setDrawingCacheEnabled(true);
        getMBorderColorListView().setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        getMBorderColorListView().setLayoutManager(staggeredGridLayoutManager);
        // The same margin goes on all four sides of each item.
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_background_item);
        getMBorderColorListView().addItemDecoration(new MarginItemDecoration(margin, margin, margin, margin));
    }

    public final void showColors(final List<? extends Option> bundles, final Option selectedColor, boolean scrollToSelection) {
        RecyclerView recyclerView = getMBorderColorListView();
        // The adapter is attached only once, on the first draw.
        if (recyclerView.getAdapter() == null) {
            RecyclerView recyclerView2 = getMBorderColorListView();
            recyclerView2.setAdapter(epoxyController);
        }
        // Each option is wrapped with a flag that is true where Objects.equals matches
        // selectedColor.
        List<BorderColorAdapter.WrappedColorOption> items = new ArrayList<>();
        for (Option option : bundles) {
            items.add(new BorderColorAdapter.WrappedColorOption(option, Objects.equals(option, selectedColor)));
        }
        epoxyController.submitList(items);
        // Finds the first index equal to selectedColor, or -1 when none matches.
        Iterator<? extends Option> it = bundles.iterator();
        int selectedIndex = 0;
        while (true) {
            if (!it.hasNext()) {
                selectedIndex = -1;
                break;
            } else if (Objects.equals(it.next(), selectedColor)) {
                break;
            } else {
                selectedIndex++;
            }
        }
        // Scroll scrollOffset items beyond the selected color, clamped to the last item
        if (scrollToSelection && selectedIndex > 0) {
            // Index 0 is skipped as well as -1. Example: with 10 options and the selection at 3,
            // the target is 7; with the selection at 8, it is min(9, 12) = 9.
            getMBorderColorListView().smoothScrollToPosition(Math.min(bundles.size() - 1, selectedIndex + scrollOffset));
        }
        getMBorderColorListView().invalidate();
    }

    @Override
    public Observable<Integer> observeHeight() {
        // Starts from picker_height in pixels, as set in the constructor.
        return pickerHeight.observe();
    }

    @Override
    public void release() {
        // Completing the subject ends the lifecycle shared by the adapter and every subscription
        // made in bind.
        completeSubject.onComplete();
    }

    @Override
    public void onShow() {
    }


    /**
     * widget must be a BorderColorPresenter, or the cast throws. Its border state must already hold a
     * value, or reading hasShadow fails.
     */
    @Override
    public void bind(CollageScrap widget) {
        final BorderColorPresenter borderWidget = (BorderColorPresenter) widget;
        BorderState state = borderWidget.getBorderStateRelay().getValue();
        // Set before the click streams are subscribed. setChecked does not fire click listeners,
        // so this change never reaches the consumers.
        setCheckStates(state.getHasShadow(), state.getHasApplyAll());
        bindColorOptions(borderWidget);
        bindClicks(borderWidget);
    }

    private final void setCheckStates(boolean hasShadow, boolean hasApplyAll) {
        CheckBox mBtnShadow = getMBtnShadow();
        mBtnShadow.setChecked(hasShadow);
        CheckBox mBtnApplyToAll = getMBtnApplyToAll();
        mBtnApplyToAll.setChecked(hasApplyAll);
    }

    private final void bindColorOptions(final BorderColorPresenter borderWidget) {
        // Redraws with the stored colorOptions. If a selection arrives before any list, that list
        // is empty, so showColors submits nothing, finds -1 and does not scroll.
        final class SelectedColorHandler extends Lambda<Unit> implements Function1<Option, Unit> {
            SelectedColorHandler() {
                super(1);
            }

            /**
             * Uses the field list, which holds the latest option list received.
             */
            public final void onSelectedColor(Option colorOption) {
                showColors(colorOptions, colorOption, true);
            }

            @Override
            public Unit invoke(Option colorOption) {
                onSelectedColor(colorOption);
                return Unit.INSTANCE;
            }
        }
        final class ColorOptionsHandler extends Lambda<Unit> implements Function1<List<? extends Option>, Unit> {
            ColorOptionsHandler() {
                super(1);
            }

            /**
             * Replaces the field's contents with the incoming list. This draw uses only the
             * incoming list.
             */
            public final void onColorOptions(List<? extends Option> colorOptions) {
                // Clearing before addAll leaves the field holding exactly the latest list, with no
                // leftovers from an earlier one.
                BorderPickerView.this.colorOptions.clear();
                BorderPickerView.this.colorOptions.addAll(colorOptions);
                // The selection comes from the presenter's current option, not from the last value
                // of the selected stream.
                showColors(colorOptions, borderWidget.getCurrentColorOption(), true);
            }

            @Override
            public Unit invoke(List<? extends Option> colorOptions) {
                onColorOptions(colorOptions);
                return Unit.INSTANCE;
            }
        }
        Observable<Option> selectedColorChanges = borderWidget.getSelectedOptions();
        CompletableSubject lifecycle = this.completeSubject;
        SelectedColorHandler selectedColorHandler = new SelectedColorHandler();
        RxStreamsKtKt.subscribeUntil(selectedColorChanges, lifecycle, selectedColorHandler);
        Observable<List<Option>> colorOptionChanges = borderWidget.getOptionsRelay().observe();
        CompletableSubject optionsLifecycle = this.completeSubject;
        ColorOptionsHandler colorOptionsHandler = new ColorOptionsHandler();
        RxStreamsKtKt.subscribeUntil(colorOptionChanges, optionsLifecycle, colorOptionsHandler);
    }

    private final void bindClicks(final BorderColorPresenter borderWidget) {
        // throttleFirst passes the first click and drops any others within the next 150 ms. map
        // then ignores the click object and reads the box's checked state, which CompoundButton
        // has already toggled by the time its click listener runs.
        Observable<Boolean> shadowChecks = RxView.clicks(getMBtnShadow()).throttleFirst(150, TimeUnit.MILLISECONDS).map(new Function<Object, Boolean>() {
            public final boolean isShadowChecked(Object click) {
                CheckBox mBtnShadow = BorderPickerView.this.getMBtnShadow();
                return mBtnShadow.isChecked();
            }

            @Override
            public Boolean apply(Object click) {

                return Boolean.valueOf( isShadowChecked(click) );
            }
        });
        RxStreamsKtKt.subscribeUntil(shadowChecks, this.completeSubject, new ShadowConsumer(borderWidget));

        Observable<Boolean> applyToAllChecks = RxView.clicks(getMBtnApplyToAll()).throttleFirst(150, TimeUnit.MILLISECONDS).map(new Function<Object, Boolean>() {
            public final boolean isApplyToAllChecked(Object click) {
                CheckBox mBtnApplyToAll = BorderPickerView.this.getMBtnApplyToAll();
                return mBtnApplyToAll.isChecked();
            }

            @Override
            public Boolean apply(Object click) {

                return Boolean.valueOf( isApplyToAllChecked(click) );
            }
        });

        RxStreamsKtKt.subscribeUntil(applyToAllChecks, this.completeSubject, new ApplyToAllConsumer(borderWidget));
        // The apply button is not throttled, so ApplyClickAction completes the presenter's close
        // signal on each click that passes.
        RxStreamsKtKt.subscribeUntil(RxView.clicks(getMBtnApply()), this.completeSubject, new ApplyClickAction(borderWidget));
        // Color taps reach the presenter only through this subscription. The grid itself is
        // redrawn only by the handlers set up in bindColorOptions.
        RxStreamsKtKt.subscribeUntil(this.colorSelectSubject, this.completeSubject, new ColorSelectConsumer(borderWidget));
    }

    private final ImageView getMBtnApply() {
        Lazy lazy = this.btnApplyLazy;
        return (ImageView) lazy.getValue();
    }

    private final CheckBox getMBtnShadow() {
        Lazy lazy = this.btnShadowLazy;
        return (CheckBox) lazy.getValue();
    }

    private final CheckBox getMBtnApplyToAll() {
        Lazy lazy = this.btnApplyToAllLazy;
        return (CheckBox) lazy.getValue();
    }

    private final RecyclerView getMBorderColorListView() {
        Lazy lazy = this.borderColorListLazy;
        return (RecyclerView) lazy.getValue();
    }

    /**
     * Runs once, on the first getMBtnApply call. The cast fails if btn_apply is not an ImageView.
     */
    private final class ApplyButtonFinder extends Lambda<ImageView> implements Function0<ImageView> {
        ApplyButtonFinder() {
            super(0);
        }

        public final ImageView invoke() {
            return (ImageView) BorderPickerView.this.findViewById(R.id.btn_apply);
        }
    }

    private final class ShadowCheckBoxFinder extends Lambda<CheckBox> implements Function0<CheckBox> {
        ShadowCheckBoxFinder() {
            super(0);
        }

        public final CheckBox invoke() {
            return (CheckBox) BorderPickerView.this.findViewById(R.id.edit_border_checkbox_shadow);
        }
    }

    private final class ApplyToAllCheckBoxFinder extends Lambda<CheckBox> implements Function0<CheckBox> {
        ApplyToAllCheckBoxFinder() {
            super(0);
        }

        public final CheckBox invoke() {
            return (CheckBox) BorderPickerView.this.findViewById(R.id.edit_border_checkbox_apply_to_all);
        }
    }

    private final class ColorListFinder extends Lambda<RecyclerView> implements Function0<RecyclerView> {
        ColorListFinder() {
            super(0);
        }

        public final RecyclerView invoke() {
            return (RecyclerView) BorderPickerView.this.findViewById(R.id.border_color_list);
        }
    }
}
