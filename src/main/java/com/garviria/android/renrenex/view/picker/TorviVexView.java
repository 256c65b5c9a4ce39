/*
 * Builds a grid picker panel whose layout is inflated in the constructor and whose child views are
 * looked up lazily on first use. bindWidget casts the widget to TorviVexWidget, makes sure a
 * GridEpoxyController feeds the horizontal list, and loads the grids and slider positions from the
 * widget. It then wires slider changes back into the widget, and wires the widget's selected grid,
 * canvas size and enabled flags into the views. Grid clicks reach the widget through
 * notifyGridSelected, and the list is redrawn by updateGrids when the widget's streams emit. Each
 * bindWidget's subscriptions stay active until the next unbindWidget.
 */
package com.garviria.android.renrenex.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.picker.grid.TorviVexWidget;
import app.collage.util.DebugUtils;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.Typed3EpoxyController;
import com.airbnb.epoxy.q_2;
import com.garviria.android.renrenex.model.CanvasShape;
import com.garviria.android.renrenex.model.gson.CollageGridModel;
import com.garviria.android.renrenex.model.widget.Widget;
import com.garviria.android.renrenex.presentation.superpicker.model.SuperPickerModel;
import com.garviria.android.renrenex.view.SpaceItemDecoration;
import com.garviria.android.renrenex.view.adapters.GridEpoxyController;
import com.garviria.common.CBSize;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.picker.PickerView;
import com.renrenex.util.rxutil.ObservableValue;
import com.renrenex.util.rxutil.RxBindings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.subjects.CompletableSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Grid picker panel: a horizontal list of grid layouts plus border-width and roundness sliders,
 * all driven by a bound TorviVexWidget. Everything subscribed in bindWidget lasts until
 * unbindWidget completes completeSubject.
 */
public final class TorviVexView extends ConstraintLayout implements PickerView {
    /**
     * Property references indexed as the getters read them: 0 border seek bar, 1 roundedness seek
     * bar, 2 border icon, 3 roundedness icon, 4 default grid size, 5 debug flag, 6 slider layout,
     * 7 grid list.
     */
    static final KProperty[] properties;
    /**
     * Feeds the grid list; it is null before the first bind and after unbindWidget, which makes
     * updateGrids do nothing and makes bindWidget build a new one.
     */
    private GridEpoxyController gridController;
    /**
     * Widget currently bound; the click listeners and observers read this field and do nothing
     * while it is null.
     */
    private TorviVexWidget pickerWidget;
    /**
     * Each Lazy runs its provider once on first access and keeps the result, so no getter may run
     * before the constructor inflates the layout.
     */
    private final Lazy borderSeekBarDelegate;
    private final Lazy roundednessSeekBarDelegate;
    private final Lazy borderIconDelegate;
    private final Lazy roundednessIconDelegate;
    /**
     * Default item size; computeGridSize uses it as the reference for every canvas shape.
     */
    private final Lazy defaultGridSizeDelegate;
    /**
     * Replaced after each unbind; completing it ends every subscribeUntil chain started in bindWidget.
     */
    private CompletableSubject completeSubject;
    /**
     * Starts at the picker_height dimension in pixels; observeHeight exposes it, and nothing in
     * this class assigns it again.
     */
    private ObservableValue<Integer> pickerHeight;
    /**
     * Debug mode flag, read from DebugUtils on first use and then cached; it is handed to each new
     * GridEpoxyController.
     */
    private final Lazy isDebugDelegate;
    private final Lazy seekbarLayoutDelegate;
    private final Lazy gridsViewDelegate;

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void applyConstraints(ConstraintSet set) {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public TorviVexView(Context context) {
        this(context, null);
    }

    /**
     * Returns this panel itself after calling the interface's default getView.
     */
    public PickerView getView() {
        PickerView.DefaultImpls.getView(this);
        return this;
    }

    /**
     * Maps slider progress to border width by dividing by 1000, e.g. progress 250 becomes 0.25;
     * bindWidget applies the inverse when it positions the slider.
     */
    private final float borderProgressToWidth(int i) {
        return (float) i / 1000;
    }

    /**
     * Maps slider progress to roundness by dividing by 100, e.g. progress 40 becomes 0.4.
     */
    private final float fromProgressToRoundness(int i) {
        return (float) i / 100;
    }

    /**
     * The flag is evaluated once on first call, so a change in debug mode later is not seen by
     * this view.
     */
    private final boolean isDebug() {
        Lazy lazy = this.isDebugDelegate;
        KProperty property = properties[5];
        return ((Boolean) lazy.getValue()).booleanValue();
    }

    private final AppCompatImageView getBorderIcon() {
        Lazy lazy = this.borderIconDelegate;
        KProperty property = properties[2];
        return (AppCompatImageView) lazy.getValue();
    }

    private final SeekBar getBorderSeekBar() {
        Lazy lazy = this.borderSeekBarDelegate;
        KProperty property = properties[0];
        return (SeekBar) lazy.getValue();
    }

    private final CBSize getDEFAULT_GRID_SIZE() {
        Lazy lazy = this.defaultGridSizeDelegate;
        KProperty property = properties[4];
        return (CBSize) lazy.getValue();
    }

    /**
     * Resolved by findViewById on first call; every later call returns that same cached view.
     */
    private final RecyclerView getGridsView() {
        Lazy lazy = this.gridsViewDelegate;
        KProperty property = properties[7];
        return (RecyclerView) lazy.getValue();
    }

    private final AppCompatImageView getRoundednessIcon() {
        Lazy lazy = this.roundednessIconDelegate;
        KProperty property = properties[3];
        return (AppCompatImageView) lazy.getValue();
    }

    private final SeekBar getRoundednessSeekBar() {
        Lazy lazy = this.roundednessSeekBarDelegate;
        KProperty property = properties[1];
        return (SeekBar) lazy.getValue();
    }

    private final View getSeekbarLayout() {
        Lazy lazy = this.seekbarLayoutDelegate;
        KProperty property = properties[6];
        return (View) lazy.getValue();
    }

    /**
     * Providers for the lazy fields; each looks up its child by id in the inflated layout, or
     * computes its value, only when first needed.
     */
    private final class BorderSeekBarProvider extends Lambda implements Function0<SeekBar> {
        BorderSeekBarProvider() {
            super(0);
        }

        @Override
        public final SeekBar invoke() {
            return (SeekBar) TorviVexView.this.findViewById(R.id.seek_bar_border_size);
        }
    }

    private final class RoundednessSeekBarProvider extends Lambda implements Function0<SeekBar> {
        RoundednessSeekBarProvider() {
            super(0);
        }

        @Override
        public final SeekBar invoke() {
            return (SeekBar) TorviVexView.this.findViewById(R.id.seek_bar_roundedness);
        }
    }

    private final class BorderIconProvider extends Lambda implements Function0<AppCompatImageView> {
        BorderIconProvider() {
            super(0);
        }

        @Override
        public final AppCompatImageView invoke() {
            return (AppCompatImageView) TorviVexView.this.findViewById(R.id.image_border_size);
        }
    }

    private final class RoundednessIconProvider extends Lambda implements Function0<AppCompatImageView> {
        RoundednessIconProvider() {
            super(0);
        }

        @Override
        public final AppCompatImageView invoke() {
            return (AppCompatImageView) TorviVexView.this.findViewById(R.id.image_roundedness);
        }
    }

    private final class DefaultGridSizeProvider extends Lambda implements Function0<CBSize> {
        DefaultGridSizeProvider() {
            super(0);
        }

        @Override
        public final CBSize invoke() {
            // Both sides come from dimension resources converted to whole pixels.
            return new CBSize(TorviVexView.this.getResources().getDimensionPixelSize(R.dimen.frame_item_width), TorviVexView.this.getResources().getDimensionPixelSize(R.dimen.frame_item_height));
        }
    }

    private final class DebugFlagProvider extends Lambda implements Function0 {
        DebugFlagProvider() {
            super(0);
        }

        public final boolean evaluate() {
            return DebugUtils.isDebugMode(TorviVexView.this.getContext());
        }

        @Override
        public Object invoke() {
            return Boolean.valueOf(evaluate());
        }
    }

    private final class SeekbarLayoutProvider extends Lambda implements Function0<View> {
        SeekbarLayoutProvider() {
            super(0);
        }

        @Override
        public final View invoke() {
            return TorviVexView.this.findViewById(R.id.seek_bar_layout);
        }
    }

    private final class GridsViewProvider extends Lambda implements Function0<RecyclerView> {
        GridsViewProvider() {
            super(0);
        }

        @Override
        public final RecyclerView invoke() {
            return (RecyclerView) TorviVexView.this.findViewById(R.id.grid_list);
        }
    }

    /**
     * Fits an item size to the canvas aspect ratio (width over height). Suppose the default were
     * 100 by 150, ratio about 0.667: aspect 0.5 gives 75 by 150, aspect 0.8 gives 100 by 125,
     * aspect 1 gives 100 by 100, and aspect 2 gives 200 by 100.
     */
    private final CBSize computeGridSize(CanvasShape canvasShape) {
        CBSize cBSize;
        float width = (float) getDEFAULT_GRID_SIZE().getWidth() / getDEFAULT_GRID_SIZE().getHeight();
        // Narrower than the default item: keep the default height and scale the width down,
        // truncating to int.
        if (canvasShape.getAspectRatio() < width) {
            int height = (int) (getDEFAULT_GRID_SIZE().getHeight() * canvasShape.getAspectRatio());
            cBSize = new CBSize(height, getDEFAULT_GRID_SIZE().getHeight());
        } else if (canvasShape.getAspectRatio() < 1) {
            cBSize = new CBSize(getDEFAULT_GRID_SIZE().getWidth(), (int) (getDEFAULT_GRID_SIZE().getWidth() / canvasShape.getAspectRatio()));
        } else if (canvasShape.getAspectRatio() == 1.0f) {
            cBSize = new CBSize(getDEFAULT_GRID_SIZE().getWidth(), getDEFAULT_GRID_SIZE().getWidth());
        } else {
            // Wider than square: width grows by the aspect ratio, and dividing back by it makes
            // the height equal to the default width, up to float rounding.
            float width2 = getDEFAULT_GRID_SIZE().getWidth() * canvasShape.getAspectRatio();
            float height2 = width2 / canvasShape.getAspectRatio();
            cBSize = new CBSize((int) width2, (int) height2);
        }
        return cBSize;
    }

    /**
     * Builds a fresh controller with the debug flag and two click listeners; both read
     * pickerWidget at click time, so clicks after unbind are ignored.
     */
    private final void setUpGridAdapter() {
        this.gridController = new GridEpoxyController(isDebug(), new OnModelClickListener<q_2<Object>, Object>() {
            @Override
            public final void onClick(q_2<Object> model, Object parentView, View view, int i) {
                TorviVexWidget widget = TorviVexView.this.pickerWidget;
                if (widget != null) {
                    List<CollageGridModel> list = widget.getGrids();
                    if (list != null) {
                        // Uses the clicked position i to index the widget's grid list; get throws
                        // if i is outside the list.
                        CollageGridModel collageGridModel = list.get(i);
                        if (collageGridModel != null) {
                            TorviVexView.this.notifyGridSelected(collageGridModel);
                        }
                    }
                }
            }
        }, new OnModelClickListener<q_2<Object>, Object>() {
            @Override
            public final void onClick(q_2<Object> model, Object parentView, View view, int i) {
                TorviVexWidget widget = TorviVexView.this.pickerWidget;
                if (widget != null) {
                    List<CollageGridModel> list = widget.getGrids();
                    if (list != null) {
                        // This listener always selects the first grid, whatever position was
                        // clicked; get throws on an empty list.
                        CollageGridModel collageGridModel = list.get(0);
                        if (collageGridModel != null) {
                            TorviVexView.this.notifyGridSelected(collageGridModel);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only forwards the choice to the widget; the list is redrawn when the widget's selected-grid
     * stream emits, through the observer set up in bindWidget.
     */
    private final void notifyGridSelected(CollageGridModel collageGridModel) {
        TorviVexWidget widget = this.pickerWidget;
        if (widget != null) {
            widget.selectGrid(collageGridModel);
        }
    }

    /**
     * Pushes the grids, a size from computeGridSize and the selected index i into the controller;
     * without a controller it does nothing at all.
     */
    public final void updateGrids(List<CollageGridModel> grids, CanvasShape canvasShape, int i, boolean z) {
        Typed3EpoxyController gridEpoxyController = this.gridController;
        if (gridEpoxyController != null) {
            gridEpoxyController.setData(grids, computeGridSize(canvasShape), i);
            if (z) {
                // The index is two past i, capped at the last grid: with 10 grids, i 3 gives 5 and
                // i 8 gives 9; an empty list gives -1.
                getGridsView().t1(Math.min(grids.size() - 1, i + 2));
            }
        }
    }

    @Override
    public Observable<Integer> observeHeight() {
        return this.pickerHeight.observe();
    }

    @Override
    public void unbindWidget() {
        // Clearing the controller makes the next bindWidget build and attach a new adapter.
        this.pickerWidget = null;
        this.gridController = null;
        // Completing the subject ends every subscription that bindWidget tied to it.
        this.completeSubject.onComplete();
        // The next bind's subscriptions are tied to this new subject, which has not completed yet.
        this.completeSubject = CompletableSubject.create();
    }

    @Override
    public void bindWidget(final Widget widget) {
        // The cast throws unless the widget is a TorviVexWidget.
        TorviVexWidget gridWidget = (TorviVexWidget) widget;
        // Set first; the click listeners and observers below read this field rather than the
        // parameter.
        this.pickerWidget = gridWidget;
        RecyclerView gridsView = getGridsView();
        // An adapter is attached when the list has none or unbindWidget cleared the controller;
        // otherwise later binds keep the existing one.
        if (gridsView.getAdapter() == null || this.gridController == null) {
            // Runs before the adapter is read so gridController is set; after this block a
            // controller always exists, so the updateGrids call below always sets data.
            setUpGridAdapter();
            RecyclerView gridsView2 = getGridsView();
            EpoxyController controller = this.gridController;
            gridsView2.setAdapter(controller != null ? controller.getAdapter() : null);
        }
        // The canvas shape comes from the widget's current canvas size, and true asks for the t1
        // call near the selected index.
        updateGrids(gridWidget.getGrids(), SuperPickerModel.Companion.fromSize(gridWidget.getCanvasSize()), gridWidget.getSelectedIndex(), true);
        SeekBar borderSeekBar = getBorderSeekBar();
        // Inverse of borderProgressToWidth: width 0.25 sets progress 250; the int cast truncates,
        // so 0.1234 sets 123.
        borderSeekBar.setProgress((int) (1000 * ((Number) gridWidget.getBorderWidth().getValue()).floatValue()));
        SeekBar roundednessSeekBar = getRoundednessSeekBar();
        // Inverse of fromProgressToRoundness: roundness 0.4 sets progress 40.
        roundednessSeekBar.setProgress((int) (100 * ((Number) gridWidget.getRoundness().getValue()).floatValue()));
        // share lets the width writer and the debounced committer use one upstream subscription to
        // the border slider.
        Observable<Integer> borderObservable = f.k.c.d.a.a(getBorderSeekBar()).share();
        Observable<Integer> roundednessObservable = f.k.c.d.a.a(getRoundednessSeekBar()).share();
        // skip(1) drops the first item this subscriber receives; each later progress is divided by
        // 1000 and written to the widget through BorderWidthBinder.
        Observable borderWidths = borderObservable.skip(1L).map(new Function<Integer, Float>() {
            public final float toBorderWidth(Integer it) {
                return TorviVexView.this.borderProgressToWidth(it.intValue());
            }

            @Override
            public Float apply(Integer it) {
                return toBorderWidth(it);
            }
        });
        RxBindings.subscribeUntil(borderWidths, this.completeSubject, new BorderWidthBinder(widget));
        // Same path for roundness: the first item is dropped, progress is divided by 100 and
        // written through RoundednessBinder.
        Observable roundnessValues = roundednessObservable.skip(1L).map(new Function<Integer, Float>() {
            public final float toRoundness(Integer it) {
                return TorviVexView.this.fromProgressToRoundness(it.intValue());
            }

            @Override
            public Float apply(Integer it) {
                return toRoundness(it);
            }
        });
        RxBindings.subscribeUntil(roundnessValues, this.completeSubject, new RoundednessBinder(widget));
        // Another subscriber to the shared border stream; it joins after the initial value was
        // delivered, so it receives only later slider values.
        Observable<Integer> skippedBorder = borderObservable;
        // Passed through RxBindings.debounce with 1000 ms and observed on the Android main thread;
        // ProgressCommitter turns each value that arrives into one border change event.
        Observable debouncedBorder = RxBindings.debounce(skippedBorder, 1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        RxBindings.subscribeUntil(debouncedBorder, this.completeSubject, new ProgressCommitter(widget));

        // Ignores the emitted grid and redraws from the current widget's grid list, taking canvas
        // size and selected index from the widget passed to bindWidget.
        final class SelectedGridObserver extends Lambda implements Function1 {
            SelectedGridObserver() {
                super(1);
            }

            public final void onGridSelected(CollageGridModel it) {
                TorviVexWidget current = TorviVexView.this.pickerWidget;
                if (current != null) {
                    List<CollageGridModel> list = current.getGrids();
                    if (list != null) {
                        TorviVexView.this.updateGrids(list, SuperPickerModel.Companion.fromSize(((TorviVexWidget) widget).getCanvasSize()), ((TorviVexWidget) widget).getSelectedIndex(), true);
                    }
                }
            }

            @Override
            public Object invoke(Object o) {
                onGridSelected((CollageGridModel) o);
                return Unit.INSTANCE;
            }
        }
        // Redraws the list each time the widget's selected-grid stream emits, until the subject
        // completes.
        gridWidget.getSelectedGrid().subscribeUntil(this.completeSubject, new SelectedGridObserver());

        final class CanvasSizeObserver extends Lambda implements Function1 {
            CanvasSizeObserver() {
                super(1);
            }

            /**
             * Unlike the selected-grid observer, the shape comes from the emitted size; the
             * selected index still comes from the bound widget.
             */
            public final void onCanvasSizeChanged(CBSize it) {
                TorviVexWidget current = TorviVexView.this.pickerWidget;
                if (current != null) {
                    List<CollageGridModel> list = current.getGrids();
                    if (list != null) {
                        TorviVexView.this.updateGrids(list, SuperPickerModel.Companion.fromSize(it), ((TorviVexWidget) widget).getSelectedIndex(), true);
                    }
                }
            }

            @Override
            public Object invoke(Object o) {
                onCanvasSizeChanged((CBSize) o);
                return Unit.INSTANCE;
            }
        }
        RxBindings.subscribeUntil(gridWidget.getCanvasSizeObservable(), this.completeSubject, new CanvasSizeObserver());

        // distinctUntilChanged skips repeated values, so the views are touched only when the
        // enabled flag changes.
        Observable borderEnabled = gridWidget.getBorderSizeEnabled().observe().distinctUntilChanged();

        final class BorderEnabledObserver extends Lambda implements Function1 {
            BorderEnabledObserver() {
                super(1);
            }

            /**
             * Slider and icon are enabled or disabled together with the same value.
             */
            public final void setBorderControlsEnabled(Boolean enabled) {
                SeekBar bar = TorviVexView.this.getBorderSeekBar();
                bar.setEnabled(enabled);
                ImageView icon = TorviVexView.this.getBorderIcon();
                icon.setEnabled(enabled);
            }

            @Override
            public Object invoke(Object o) {
                setBorderControlsEnabled((Boolean) o);
                return Unit.INSTANCE;
            }
        }
        RxBindings.subscribeUntil(borderEnabled, this.completeSubject, new BorderEnabledObserver());

        // Same handling as the border flag, applied to the roundness slider and icon.
        Observable roundnessEnabled = gridWidget.getRoundnessEnabled().observe().distinctUntilChanged();

        final class RoundnessEnabledObserver extends Lambda implements Function1 {
            RoundnessEnabledObserver() {
                super(1);
            }

            public final void setRoundnessControlsEnabled(Boolean enabled) {
                SeekBar bar = TorviVexView.this.getRoundednessSeekBar();
                bar.setEnabled(enabled);
                ImageView icon = TorviVexView.this.getRoundednessIcon();
                icon.setEnabled(enabled);
            }

            @Override
            public Object invoke(Object o) {
                setRoundnessControlsEnabled((Boolean) o);
                return Unit.INSTANCE;
            }
        }
        RxBindings.subscribeUntil(roundnessEnabled, this.completeSubject, new RoundnessEnabledObserver());
    }

    /**
     * Chains to the three-argument constructor with style attribute 0.
     */
    public TorviVexView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Lazy providers are created here but resolved only on first use, after the inflate call
     * below.
     */
    public TorviVexView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.borderSeekBarDelegate = LazyKt.lazy(new BorderSeekBarProvider());
        this.roundednessSeekBarDelegate = LazyKt.lazy(new RoundednessSeekBarProvider());
        this.borderIconDelegate = LazyKt.lazy(new BorderIconProvider());
        this.roundednessIconDelegate = LazyKt.lazy(new RoundednessIconProvider());
        this.defaultGridSizeDelegate = LazyKt.lazy(new DefaultGridSizeProvider());
        CompletableSubject subject = CompletableSubject.create();
        this.completeSubject = subject;
        // Height is read from resources once, when the view is built.
        this.pickerHeight = new ObservableValue<>(Integer.valueOf(getResources().getDimensionPixelSize(R.dimen.picker_height)));
        this.isDebugDelegate = LazyKt.lazy(new DebugFlagProvider());
        this.seekbarLayoutDelegate = LazyKt.lazy(new SeekbarLayoutProvider());
        this.gridsViewDelegate = LazyKt.lazy(new GridsViewProvider());
        // Must come before any view getter: a lookup before inflation would find nothing, and the
        // Lazy would keep that null for good.
        ViewGroup.inflate(context, R.layout.view_grid_picker, this);
        // Swallow touches on the slider area so they don't reach the views underneath.
        getSeekbarLayout().setOnTouchListener((view, event) -> true);
        RecyclerView gridsView = getGridsView();
        // Orientation 0 is horizontal and false keeps item order unreversed.
        gridsView.setLayoutManager(new LinearLayoutManager(context, 0, false));
        getGridsView().i(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.margin_frame_item)));
    }

    static {
        PropertyReference1Impl borderSeekBarProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "borderSeekBar", "getBorderSeekBar()Landroid/widget/SeekBar;");
        Reflection.property1(borderSeekBarProperty);
        PropertyReference1Impl roundednessSeekBarProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "roundednessSeekBar", "getRoundednessSeekBar()Landroid/widget/SeekBar;");
        Reflection.property1(roundednessSeekBarProperty);
        PropertyReference1Impl borderIconProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "borderIcon", "getBorderIcon()Landroidx/appcompat/widget/AppCompatImageView;");
        Reflection.property1(borderIconProperty);
        PropertyReference1Impl roundednessIconProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "roundednessIcon", "getRoundednessIcon()Landroidx/appcompat/widget/AppCompatImageView;");
        Reflection.property1(roundednessIconProperty);
        PropertyReference1Impl defaultGridSizeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "DEFAULT_GRID_SIZE", "getDEFAULT_GRID_SIZE()Lcom/garviria/common/CBSize;");
        Reflection.property1(defaultGridSizeProperty);
        PropertyReference1Impl isDebugProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "isDebug", "isDebug()Z");
        Reflection.property1(isDebugProperty);
        PropertyReference1Impl seekbarLayoutProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "seekbarLayout", "getSeekbarLayout()Landroid/view/View;");
        Reflection.property1(seekbarLayoutProperty);
        PropertyReference1Impl gridsViewProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorviVexView.class), "gridsView", "getGridsView()Landroidx/recyclerview/widget/RecyclerView;");
        Reflection.property1(gridsViewProperty);
        // Array order defines the indices the getters read, so reordering it would pair getters
        // with the wrong property.
        properties = new KProperty[]{borderSeekBarProperty, roundednessSeekBarProperty, borderIconProperty, roundednessIconProperty, defaultGridSizeProperty, isDebugProperty, seekbarLayoutProperty, gridsViewProperty};
        new Companion(null);
    }
}
