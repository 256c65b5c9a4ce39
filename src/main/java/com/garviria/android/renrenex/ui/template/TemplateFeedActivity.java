/*
 * Screen showing template feed content under a horizontal bar of theme, size and frame-count
 * filter buttons. onCreate sets the layout, then bindEvents subscribes to the browser view model's
 * leave-page and open-category streams, calls start and registers the filter observers; setupViews
 * then wires the toolbar and buttons. A button tap opens a bottom sheet whose listeners write the
 * chosen value into the filtered list view model. Its observers relabel the buttons and, through
 * the filtering flag, swap the content frame between a list fragment and a grid fragment. Rx
 * subscriptions are collected in one CompositeDisposable.
 */
package com.garviria.android.renrenex.ui.template;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.android.lib.content.template.domain.FilteredTemplateCategoryListViewModel;
import com.garviria.android.lib.content.template.domain.TemplateBrowserViewModel;
import com.garviria.android.lib.content.template.domain.TemplateFrameFilter;
import com.garviria.android.lib.content.template.domain.TemplateSizeFilter;
import com.garviria.android.lib.content.template.model.TemplateSearchRequest;
import com.garviria.android.lib.content.template.view.TemplateFragments;
import com.garviria.android.lib.content.template.view.TemplateGridActivity;
import com.garviria.android.lib.content.template.view.TemplateGridConfig;
import com.garviria.android.renrenex.activities.BaseActivity;
import com.garviria.android.renrenex.analytics.AnalyticsTracker;
import com.garviria.android.renrenex.ui.template.adapter.TemplateCategoryAdapter;
import com.garviria.android.renrenex.ui.template.adapter.TemplateFrameAdapter;
import com.garviria.android.renrenex.ui.template.adapter.TemplateSizeAdapter;
import com.garviria.android.renrenex.view.CustomFontToolbar;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.dialog.DialogUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrenex.analytics.EventSender;
import com.renrenex.util.ViewUtils;
import com.garviria.util.rxutil.RxUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class TemplateFeedActivity extends BaseActivity {

    /**
     * Created on first use by findCachedViewById; it maps resource ids to views looked up in this
     * activity.
     */
    private HashMap<Integer, View> findViewCache;

    /**
     * Fixed for this screen. It reaches the filtered list view model through FilterTypeParameters
     * and the grid fragment as its ordinal.
     */
    private final FilteredTemplateCategoryListViewModel.TemplateFilterType filterType = FilteredTemplateCategoryListViewModel.TemplateFilterType.FILTER;

    /**
     * NONE mode does no locking, so the first read must happen on one thread. bindEvents makes
     * that first read on the main thread during onCreate.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BrowserViewModelFactory(this, null, null, new ActivityScopeProvider(this), null));

    /**
     * Built on first read, which happens when observeFilters registers observers. Its owner comes
     * from ActivityScopeFactory and its parameters from FilterTypeParameters.
     */
    private final Lazy filteredListViewModel$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FilteredListViewModelFactory(this, null, null, new ActivityScopeFactory(this), new FilterTypeParameters()));

    /**
     * SYNCHRONIZED, unlike the two view models. It is first read from a filter observer callback
     * or a filter click.
     */
    private final Lazy eventSender$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new EventSenderProvider(this, null, null));

    /**
     * Collects the two subscriptions made in bindEvents; onDestroy hands it to d before the
     * superclass teardown.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    // Passes the filter type to the filtered list view model as its definition parameters.
    private final class FilterTypeParameters extends Lambda<p.d.c.j.a> implements Function0<p.d.c.j.a> {
        FilterTypeParameters() {
            super(0);
        }

        @Override
        public final p.d.c.j.a invoke() {
            // Reads filterType through access$getFilterType and returns the value p.d.c.j.b.b
            // builds from it.
            return p.d.c.j.b.b(TemplateFeedActivity.access$getFilterType(TemplateFeedActivity.this));
        }
    }

    public static final class PrivateConstructorMarker {
        private PrivateConstructorMarker() {
        }

        public PrivateConstructorMarker(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new PrivateConstructorMarker(null);
    }

    /**
     * Static bridges that let the separate listener classes and the anonymous callbacks reach this
     * activity's private getters and actions. Each one only forwards to the matching private
     * member.
     */
    public static final EventSender access$getEventSender(TemplateFeedActivity activity) {
        return activity.getEventSender();
    }

    public static final FilteredTemplateCategoryListViewModel access$getFilteredListViewModel(TemplateFeedActivity activity) {
        return activity.getFilteredListViewModel();
    }

    public static final FilteredTemplateCategoryListViewModel.TemplateFilterType access$getFilterType(TemplateFeedActivity activity) {
        return activity.filterType;
    }

    public static final TemplateBrowserViewModel access$getViewModel(TemplateFeedActivity activity) {
        return activity.getViewModel();
    }

    public static final void access$launchTemplateGrid(TemplateFeedActivity activity, String categoryId, String source) {
        activity.launchTemplateGrid(categoryId, source);
    }

    public static final void access$superOnBackPressed(TemplateFeedActivity activity) {
        activity.superOnBackPressed();
    }

    public static final void access$showCategoryFilterDialog(TemplateFeedActivity activity) {
        activity.showCategoryFilterDialog();
    }

    public static final void access$showPhotoFilterDialog(TemplateFeedActivity activity) {
        activity.showPhotoFilterDialog();
    }

    public static final void access$showSizeFilterDialog(TemplateFeedActivity activity) {
        activity.showSizeFilterDialog();
    }

    public static final void access$replaceWithTemplateList(TemplateFeedActivity activity) {
        activity.replaceWithTemplateList();
    }

    public static final void access$replaceWithTemplateGrid(TemplateFeedActivity activity) {
        activity.replaceWithTemplateGrid();
    }

    /**
     * Each of these three getters reads its Lazy delegate, which builds the object on the first
     * call and returns the same instance afterwards.
     */
    private final TemplateBrowserViewModel getViewModel() {
        return (TemplateBrowserViewModel) this.viewModel$delegate.getValue();
    }

    private final FilteredTemplateCategoryListViewModel getFilteredListViewModel() {
        return (FilteredTemplateCategoryListViewModel) this.filteredListViewModel$delegate.getValue();
    }

    private final EventSender getEventSender() {
        return (EventSender) this.eventSender$delegate.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews and the observers look up filter buttons in this layout, so it is set before
        // either runs.
        setContentView(R.layout.activity_template_browser);
        bindEvents();
        setupViews();
    }

    private final void bindEvents() {
        TemplateBrowserViewModel viewModel = getViewModel();
        // onBackPressed only asks the view model to leave. The screen actually closes here, when
        // the leave-page stream emits: the result is set to RESULT_CANCELED, then the platform
        // back handling runs.
        Disposable it = RxUtils.observeOnMain(viewModel.getLeavePage()).subscribe(new Consumer<Unit>() {
            @Override
            public final void accept(Unit unit) {
                TemplateFeedActivity.this.setResult(RESULT_CANCELED);
                TemplateFeedActivity.access$superOnBackPressed(TemplateFeedActivity.this);
            }
        });
        io.reactivex.rxkotlin.a.a(it, this.disposables);
        // An opened category starts the template grid screen for that id, with "see all" as the
        // source string.
        Disposable it2 = RxUtils.observeOnMain(viewModel.getOpenSingleTemplateCategory()).subscribe(new Consumer<String>() {
            @Override
            public final void accept(String categoryId) {
                TemplateFeedActivity.access$launchTemplateGrid(TemplateFeedActivity.this, categoryId, "see all");
            }
        });
        io.reactivex.rxkotlin.a.a(it2, this.disposables);
        // start is called only after both subscriptions are registered and before the filter
        // observers are added.
        viewModel.start();
        observeFilters();
    }

    private final void launchTemplateGrid(String categoryId, String source) {
        // Started on top of this screen, which is not finished and stays below it in the back
        // stack.
        startActivity(TemplateGridActivity.Companion.newIntent(this, categoryId, source));
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.sendTemplateFeedBackPressed();
        getViewModel().requestLeavePage();
    }

    /**
     * Lets the leave-page callback run the platform back behaviour without re-entering the
     * overridden onBackPressed, which would only request leaving again.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    private final void observeFilters() {
        getFilteredListViewModel().getCategoryFilter().observe(this, new Observer<TemplateSearchRequest>() {
            @Override
            public final void onChanged(TemplateSearchRequest templateSearchRequest) {
                // A null request means no theme filter, so the default themes label returns and
                // the button is deactivated. Otherwise a "theme" event with the request title is
                // sent, and that title becomes the label.
                if (templateSearchRequest == null) {
                    ((AppCompatTextView) findCachedViewById(R.id.categoryFilterButton)).setText(R.string.template_filter_themes);
                    ((AppCompatTextView) findCachedViewById(R.id.categoryFilterButton)).setActivated(false);
                    return;
                }
                TemplateFeedActivity.access$getEventSender(TemplateFeedActivity.this).sendTemplateFilterApplied("theme", templateSearchRequest.getTitle());
                ((AppCompatTextView) findCachedViewById(R.id.categoryFilterButton)).setText(templateSearchRequest.getTitle());
                ((AppCompatTextView) findCachedViewById(R.id.categoryFilterButton)).setActivated(true);
            }
        });
        getFilteredListViewModel().getSizeFilter().observe(this, new Observer<TemplateSizeFilter>() {
            @Override
            public final void onChanged(TemplateSizeFilter templateSizeFilter) {
                // For null the default size label returns. Otherwise the analytics event carries
                // name() while the button shows getLabel, so the reported value and the visible
                // text can differ.
                if (templateSizeFilter == null) {
                    ((AppCompatTextView) findCachedViewById(R.id.sizeFilterButton)).setText(R.string.template_filter_size);
                    ((AppCompatTextView) findCachedViewById(R.id.sizeFilterButton)).setActivated(false);
                    return;
                }
                TemplateFeedActivity.access$getEventSender(TemplateFeedActivity.this).sendTemplateFilterApplied("size", templateSizeFilter.name());
                ((AppCompatTextView) findCachedViewById(R.id.sizeFilterButton)).setText(templateSizeFilter.getLabel());
                ((AppCompatTextView) findCachedViewById(R.id.sizeFilterButton)).setActivated(true);
            }
        });
        getFilteredListViewModel().getFrameFilter().observe(this, new Observer<TemplateFrameFilter>() {
            @Override
            public final void onChanged(TemplateFrameFilter templateFrameFilter) {
                // Same pattern for the frame-count filter, sent as "photo". Here activated is set
                // before the text, and the label needs the activity as context.
                if (templateFrameFilter == null) {
                    ((AppCompatTextView) findCachedViewById(R.id.numberOfSlotFilterButton)).setText(R.string.template_filter_frames);
                    ((AppCompatTextView) findCachedViewById(R.id.numberOfSlotFilterButton)).setActivated(false);
                    return;
                }
                TemplateFeedActivity.access$getEventSender(TemplateFeedActivity.this).sendTemplateFilterApplied("photo", templateFrameFilter.name());
                ((AppCompatTextView) findCachedViewById(R.id.numberOfSlotFilterButton)).setActivated(true);
                ((AppCompatTextView) findCachedViewById(R.id.numberOfSlotFilterButton)).setText(templateFrameFilter.getLabel(TemplateFeedActivity.this));
            }
        });
        getFilteredListViewModel().getFiltering().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean bool) {
                // True puts the grid fragment in the content frame and false puts the list
                // fragment there; Clear all is visible only while the flag is true.
                if (bool.booleanValue()) {
                    TemplateFeedActivity.access$replaceWithTemplateGrid(TemplateFeedActivity.this);
                } else {
                    TemplateFeedActivity.access$replaceWithTemplateList(TemplateFeedActivity.this);
                }
                TextView textView = (TextView) findCachedViewById(R.id.clearAllButton);
                ViewUtils.setVisible(textView, bool.booleanValue());
            }
        });
    }

    private final void setupViews() {
        l.a.a.a.a.h_2.a((HorizontalScrollView) findCachedViewById(R.id.layoutFilter));
        setupToolbar();
        setupFilterButtons();
    }

    private final void setupToolbar() {
        CustomFontToolbar customFontToolbar = (CustomFontToolbar) findViewById(R.id.tool_bar);
        customFontToolbar.setTitle((int) R.string.style_picker_tab_templates);
        setSupportActionBar(customFontToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.u(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here. It is treated as a back press so it takes
        // the same leave-page route; all other items go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        this.disposables.d();
        super.onDestroy();
    }

    /**
     * All three filter buttons share filterClickListener, which branches on the tapped view's id.
     */
    private final void setupFilterButtons() {
        ((AppCompatTextView) findCachedViewById(R.id.categoryFilterButton)).setOnClickListener(this.filterClickListener);
        ((AppCompatTextView) findCachedViewById(R.id.sizeFilterButton)).setOnClickListener(this.filterClickListener);
        ((AppCompatTextView) findCachedViewById(R.id.numberOfSlotFilterButton)).setOnClickListener(this.filterClickListener);
        ((TextView) findCachedViewById(R.id.clearAllButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clear all passes null to each filter's p, the same value the per-dialog reset
                // listeners use. Each observer then restores its default label.
                TemplateFeedActivity.access$getFilteredListViewModel(TemplateFeedActivity.this).getCategoryFilter().p(null);
                TemplateFeedActivity.access$getFilteredListViewModel(TemplateFeedActivity.this).getSizeFilter().p(null);
                TemplateFeedActivity.access$getFilteredListViewModel(TemplateFeedActivity.this).getFrameFilter().p(null);
            }
        });
    }

    private final void showCategoryFilterDialog() {
        // The theme dialog is built from the browser view model's category list, read through N1.
        // If that is null or empty, no dialog is shown and the button is not marked selected.
        List list = (List) getViewModel().getCategories().N1();
        if (list == null) {
            return;
        }
        if (!list.isEmpty()) {
            // The listeners are created before the dialog exists, so they share this ref. It is
            // filled with the shown dialog at the end of this method.
            Ref.ObjectRef objectRef = new Ref.ObjectRef();
            objectRef.element = null;
            ThemeFilterSelectListener selectListener = new ThemeFilterSelectListener(this, objectRef);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_template_filter_380dp, null, false);
            ConstraintLayout constraintLayout = (ConstraintLayout) inflate.findViewById(R.id.dialogContent);
            // Only the theme dialog gets a screen-relative content height; the frame and size
            // dialogs keep the layout's own height.
            ViewUtils.updateLayoutParams(constraintLayout, new FilterDialogHeightConfigurator(inflate));
            ((AppCompatTextView) inflate.findViewById(R.id.dialogTitle)).setText(R.string.template_filter_themes);
            // The current theme, read with g, decides whether the clear button is visible. It is
            // also handed to the reset listener and the adapter.
            TemplateSearchRequest templateSearchRequest = (TemplateSearchRequest) getFilteredListViewModel().getCategoryFilter().g();
            TextView textView = (AppCompatTextView) inflate.findViewById(R.id.dialogClearButton);
            textView.setOnClickListener(new ThemeFilterResetListener(templateSearchRequest, this, objectRef, list, selectListener));
            ViewUtils.setVisible(textView, templateSearchRequest != null);
            RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.filterList);
            Context context = recyclerView.getContext();
            // Orientation 1 is vertical, and the list is not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
            recyclerView.setAdapter(new TemplateCategoryAdapter(list, templateSearchRequest, selectListener));
            AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedViewById(R.id.categoryFilterButton);
            // showFilterDialog also marks this button selected; FilterDismissListener clears that
            // when the sheet closes.
            objectRef.element = showFilterDialog(appCompatTextView, inflate);
        }
    }

    /**
     * Same steps as the theme dialog for the frame-count filter. There is no list check and no
     * height override, and the adapter receives only the current filter and the listener.
     */
    private final void showPhotoFilterDialog() {
        Ref.ObjectRef objectRef = new Ref.ObjectRef();
        objectRef.element = null;
        FrameFilterSelectListener selectListener = new FrameFilterSelectListener(this, objectRef);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_template_filter_380dp, null, false);
        ((AppCompatTextView) inflate.findViewById(R.id.dialogTitle)).setText(R.string.template_filter_frames);
        TemplateFrameFilter templateFrameFilter = (TemplateFrameFilter) getFilteredListViewModel().getFrameFilter().g();
        TextView textView = (AppCompatTextView) inflate.findViewById(R.id.dialogClearButton);
        textView.setOnClickListener(new FrameFilterResetListener(templateFrameFilter, this, objectRef, selectListener));
        ViewUtils.setVisible(textView, templateFrameFilter != null);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.filterList);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        recyclerView.setAdapter(new TemplateFrameAdapter(templateFrameFilter, selectListener));
        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedViewById(R.id.numberOfSlotFilterButton);
        objectRef.element = showFilterDialog(appCompatTextView, inflate);
    }

    /**
     * Same steps for the size filter. The current size, read with g, sets the clear button's
     * visibility and is given to the adapter.
     */
    private final void showSizeFilterDialog() {
        Ref.ObjectRef objectRef = new Ref.ObjectRef();
        objectRef.element = null;
        SizeFilterSelectListener selectListener = new SizeFilterSelectListener(this, objectRef);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_template_filter_380dp, null, false);
        ((AppCompatTextView) inflate.findViewById(R.id.dialogTitle)).setText(R.string.template_filter_size);
        TemplateSizeFilter templateSizeFilter = (TemplateSizeFilter) getFilteredListViewModel().getSizeFilter().g();
        TextView textView = (AppCompatTextView) inflate.findViewById(R.id.dialogClearButton);
        textView.setOnClickListener(new SizeFilterResetListener(templateSizeFilter, this, objectRef, selectListener));
        ViewUtils.setVisible(textView, templateSizeFilter != null);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.filterList);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        recyclerView.setAdapter(new TemplateSizeAdapter(templateSizeFilter, selectListener));
        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedViewById(R.id.sizeFilterButton);
        objectRef.element = showFilterDialog(appCompatTextView, inflate);
    }

    /**
     * Shared by the three dialog builders. It marks the anchor button selected and shows the
     * content in a rounded bottom sheet that closes on an outside touch. It returns the sheet so
     * the caller can store it in its ObjectRef.
     */
    private final BottomSheetDialog showFilterDialog(View view, View view2) {
        view.setSelected(true);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.RoundedBottomSheetDialog);
        bottomSheetDialog.setContentView(view2);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setOnDismissListener(new FilterDismissListener(view2, view));
        DialogUtils.expand(bottomSheetDialog);
        DialogUtils.skipCollapsed(bottomSheetDialog);
        bottomSheetDialog.show();
        return bottomSheetDialog;
    }

    /**
     * Called by the filtering observer when the flag is false. A new TemplateListFragment is
     * created on every call and given to the transaction with content_frame and the tag
     * template_list.
     */
    private final void replaceWithTemplateList() {
        FragmentTransaction transaction = getSupportFragmentManager().j();
        transaction.q(R.id.content_frame, new TemplateListFragment(), "template_list");
        transaction.h();
    }

    /**
     * The grid fragment receives the TemplateFeed source value and filterType's ordinal, so the
     * filter type reaches it as an int rather than as the enum.
     */
    private final void replaceWithTemplateGrid() {
        FragmentTransaction transaction = getSupportFragmentManager().j();
        transaction.q(R.id.content_frame, TemplateFragments.Companion.newInstance(TemplateGridConfig.Source.TemplateFeed.getValue(), this.filterType.ordinal()), "template_grid");
        transaction.h();
    }

    /**
     * One listener for all three filter buttons. When the filter toolbar is disabled it shows a
     * no-connection toast. Otherwise it sends a click event, opens the matching dialog and scrolls
     * the button into view.
     */
    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Scrolls the filter bar so that the tapped button is fully visible.
            final class ScrollIntoView extends Lambda implements Function1 {
                ScrollIntoView() {
                    super(1);
                }

                /**
                 * Edges are measured against the visible window as position minus scrollX.
                 * Example: button x 500, width 120, scroll 200 and bar width 360 give left 300 and
                 * right 420. Since 420 exceeds 360, the bar scrolls by 60 plus 16dp.
                 */
                public final void scrollIntoView(View button) {
                    float buttonX = button.getX();
                    int layoutFilterId = R.id.layoutFilter;
                    HorizontalScrollView layoutFilter = (HorizontalScrollView) TemplateFeedActivity.this.findCachedViewById(layoutFilterId);
                    float left = buttonX - layoutFilter.getScrollX();
                    float buttonRight = button.getX() + button.getWidth();
                    HorizontalScrollView layoutFilter1 = (HorizontalScrollView) TemplateFeedActivity.this.findCachedViewById(layoutFilterId);
                    float right = buttonRight - layoutFilter1.getScrollX();
                    // Left overflow is handled first, by jumping so the button starts 16dp in from
                    // the bar's left edge. Right overflow is checked only when the left edge is
                    // visible.
                    if (left < 0) {
                        ((HorizontalScrollView) TemplateFeedActivity.this.findCachedViewById(layoutFilterId))
                                .scrollTo((int) button.getX() - ViewUtils.dpToPx(16), 0);
                    } else {
                        HorizontalScrollView layoutFilter2 = (HorizontalScrollView) TemplateFeedActivity.this.findCachedViewById(layoutFilterId);
                        if (right > layoutFilter2.getWidth()) {
                            HorizontalScrollView layoutFilter3 = (HorizontalScrollView) TemplateFeedActivity.this.findCachedViewById(layoutFilterId);
                            HorizontalScrollView layoutFilter4 = (HorizontalScrollView) TemplateFeedActivity.this.findCachedViewById(layoutFilterId);
                            layoutFilter3.scrollBy((int) (right - layoutFilter4.getWidth()) + ViewUtils.dpToPx(16), 0);
                        }
                    }
                }

                @Override
                public Object invoke(Object obj) {
                    scrollIntoView((View) obj);
                    return Unit.INSTANCE;
                }
            }
            ScrollIntoView scrollIntoView = new ScrollIntoView();
            // A null value means the toolbar state is not known yet, and the tap does nothing at
            // all, not even the toast.
            Boolean enabled = (Boolean) TemplateFeedActivity.access$getViewModel(TemplateFeedActivity.this).getFilterToolbarEnabled().g();
            if (enabled != null) {
                if (!enabled) {
                    Toast.makeText(TemplateFeedActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                    return;
                }
                // Any id other than the three filter buttons falls through without an event,
                // dialog or scroll.
                int id = view.getId();
                if (id != R.id.categoryFilterButton) {
                    if (id != R.id.numberOfSlotFilterButton) {
                        if (id == R.id.sizeFilterButton) {
                            TemplateFeedActivity.access$getEventSender(TemplateFeedActivity.this).sendTemplateFilterClicked("size");
                            TemplateFeedActivity.access$showSizeFilterDialog(TemplateFeedActivity.this);
                            AppCompatTextView button = (AppCompatTextView) TemplateFeedActivity.this.findCachedViewById(R.id.sizeFilterButton);
                            scrollIntoView.scrollIntoView(button);
                        }
                    } else {
                        TemplateFeedActivity.access$getEventSender(TemplateFeedActivity.this).sendTemplateFilterClicked("photo");
                        TemplateFeedActivity.access$showPhotoFilterDialog(TemplateFeedActivity.this);
                        AppCompatTextView button = (AppCompatTextView) TemplateFeedActivity.this.findCachedViewById(R.id.numberOfSlotFilterButton);
                        scrollIntoView.scrollIntoView(button);
                    }
                } else {
                    TemplateFeedActivity.access$getEventSender(TemplateFeedActivity.this).sendTemplateFilterClicked("theme");
                    TemplateFeedActivity.access$showCategoryFilterDialog(TemplateFeedActivity.this);
                    AppCompatTextView button = (AppCompatTextView) TemplateFeedActivity.this.findCachedViewById(R.id.categoryFilterButton);
                    scrollIntoView.scrollIntoView(button);
                }
            }
        }
    };

    /**
     * Looks each id up once and returns the stored view on later calls.
     */
    public View findCachedViewById(int i) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap<>();
        }
        View view = (View) this.findViewCache.get(Integer.valueOf(i));
        // A null lookup result is stored too, but get then returns null, so the lookup repeats on
        // every call until the view exists.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
