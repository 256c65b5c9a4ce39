/*
 * Runs a picker screen where five snapping lists (style, template, layout, background and color
 * palette) drive a live collage preview. Each list's position reaches its own BehaviorSubject by
 * snapping or tapping, and every such pick also fires changeSignal. The bound presenters read
 * these streams through the onXSelected and onSelectionChanged methods, and the update methods
 * diff the adapters and re-center the lists. onCreate sets every adapter before binding the six
 * presenters, and onDestroy unbinds them. A system back press only emits into a subject merged
 * into onBackClicked, and only navigateBack calls the superclass back handling.
 */
package com.garviria.android.renrenex.presentation.superpicker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garviria.android.renrenex.TransitionObservable;
import com.garviria.android.renrenex.activities.BaseActivity;
import com.garviria.android.renrenex.activities.PhotoProtoActivity;
import com.garviria.android.renrenex.activities.ShareMenuActivity;
import com.garviria.android.renrenex.activities.listener.ThumbnailClickListener;
import com.garviria.android.renrenex.bundle.CollageBundleHelper;
import com.garviria.android.renrenex.collageview.CollageView;
import com.garviria.android.renrenex.domain.superpicker.presenter.BackgroundPresenter;
import com.garviria.android.renrenex.domain.superpicker.presenter.ColorPresenter;
import com.garviria.android.renrenex.domain.superpicker.presenter.LayoutPresenter;
import com.garviria.android.renrenex.domain.superpicker.presenter.StylePresenter;
import com.garviria.android.renrenex.domain.superpicker.presenter.SuperPickerPresenter;
import com.garviria.android.renrenex.domain.superpicker.presenter.TemplatePresenter;
import com.garviria.android.renrenex.helpers.CollageSaveHelper;
import com.garviria.android.renrenex.model.Collage;
import com.garviria.android.renrenex.model.PhotoInfo;
import com.garviria.android.renrenex.presentation.superpicker.model.BackgroundRepository;
import com.garviria.android.renrenex.presentation.superpicker.model.BackgroundTemplateModel;
import com.garviria.android.renrenex.presentation.superpicker.model.CanvasShapeSource;
import com.garviria.android.renrenex.presentation.superpicker.model.ColorPaletteModel;
import com.garviria.android.renrenex.presentation.superpicker.model.ColorPaletteRepository;
import com.garviria.android.renrenex.presentation.superpicker.model.LayoutListModel;
import com.garviria.android.renrenex.presentation.superpicker.model.LayoutRepository;
import com.garviria.android.renrenex.presentation.superpicker.model.StyleListModel;
import com.garviria.android.renrenex.presentation.superpicker.model.SuperPickerStyle;
import com.garviria.android.renrenex.presentation.superpicker.model.SuperPickerTracker;
import com.garviria.android.renrenex.presentation.superpicker.model.TemplateItem;
import com.garviria.android.renrenex.presentation.superpicker.model.TemplateListModel;
import com.garviria.android.renrenex.presentation.superpicker.model.TemplateRepository;
import com.garviria.android.renrenex.presentation.superpicker.model.db.BackgroundDao;
import com.garviria.android.renrenex.presentation.superpicker.model.db.BackgroundEntity;
import com.garviria.android.renrenex.presentation.superpicker.model.db.ColorPaletteDao;
import com.garviria.android.renrenex.presentation.superpicker.model.db.ColorPaletteEntity;
import com.garviria.android.renrenex.presentation.superpicker.model.db.LayoutDao;
import com.garviria.android.renrenex.presentation.superpicker.model.db.LayoutEntity;
import com.garviria.android.renrenex.presentation.superpicker.model.db.SuperPickerContext;
import com.garviria.android.renrenex.presentation.superpicker.model.db.TemplateDao;
import com.garviria.android.renrenex.presentation.superpicker.model.db.TemplateEntity;
import com.garviria.android.renrenex.presentation.superpicker.view.adapter.BackgroundThumbListAdapter;
import com.garviria.android.renrenex.presentation.superpicker.view.adapter.ColorThumbListAdapter;
import com.garviria.android.renrenex.presentation.superpicker.view.adapter.StyleListAdapter;
import com.garviria.android.renrenex.presentation.superpicker.view.adapter.TemplateListAdapter;
import com.garviria.android.renrenex.presentation.superpicker.view.state.BackgroundViewState;
import com.garviria.android.renrenex.presentation.superpicker.view.state.ColorPaletteViewState;
import com.garviria.android.renrenex.presentation.superpicker.view.state.StyleViewState;
import com.garviria.android.renrenex.repository.ICollageRepository;
import com.garviria.android.renrenex.util.AnalyticsTracker;
import com.garviria.android.renrenex.util.DatabaseProvider;
import com.garviria.android.renrenex.util.UserFlowTracker;
import com.garviria.android.renrenex.view.CenterScaleEffect;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.decoration.SpacingDecoration;
import com.dant.centersnapreyclerview.SnappingRecyclerView;
import com.renrenex.editor.layoutpicker.LayoutListAdapter;
import com.renrenex.editor.model.EditorOrigin;
import com.renrenex.editor.navigation.ActivityNavigator;
import com.renrenex.editor.state.EditorState;
import com.renrenex.editor.view.layout.LayoutThumbItem;
import com.renrenex.editor.widget.DrasaLorWidget;
import com.renrenex.touch.event.TouchEvent;
import com.garviria.util.ServiceLocator;
import com.renrenex.util.crash.CrashLogger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.v;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import k.g0.c.l_2;
import k.g0.c.r_2;
import k.g0.d.s_2;
import k.g0.d.y;
import k.k0.h_2;

/**
 * Implements seven view interfaces at once. Every selection stream it exposes is a final field, so
 * each presenter bound in onCreate subscribes to the same subject instances for as long as the
 * activity lives.
 */
public final class SuperPickerActivity extends BaseActivity implements SuperPickerPresenter.MainView,
        SuperPickerPresenter.ActionView, StylePresenter.StyleView, TemplatePresenter.TemplateView,
        LayoutPresenter.LayoutView, BackgroundPresenter.BackgroundView, ColorPresenter.ColorView {
    /**
     * Holds the 24 property references built in the static block. Each private getter reads the
     * entry whose index matches its name; for example, getMBtnUndo reads index 3, which was built
     * for "mBtnUndo".
     */
    static final h_2[] delegatedProperties;
    private TemplateListAdapter templateListViewAdapter;
    /**
     * Holds the last state value reported to templateScrollListener.b. updateTemplateList
     * auto-scrolls the template list only while this is 0, and the other four *ScrollState fields
     * play the same role for their own lists.
     */
    private int templateScrollState;
    private LayoutListAdapter layoutListViewAdapter;
    private int layoutScrollState;
    private BackgroundThumbListAdapter backgroundThumbListViewAdapter;
    private int backgroundScrollState;
    private ColorThumbListAdapter colorThumbListViewAdapter;
    private int colorScrollState;
    /**
     * Set to this in onCreate. openDrasaLor uses it as both the Intent context and the activity
     * handed to the navigator, so that method depends on onCreate having run.
     */
    private Activity mActivity;
    private SuperPickerPresenter superPickerPresenter;
    private TemplatePresenter templatePresenter;
    private LayoutPresenter layoutPresenter;
    private BackgroundPresenter backgroundPresenter;
    private ColorPresenter colorPresenter;
    private StylePresenter stylePresenter;
    private StyleListAdapter styleListViewAdapter;
    private int styleScrollState;
    /**
     * Resolves to the ConstraintLayout with id super_picker_layout. Both constraint sets are used
     * with this root, and both transitions start from it.
     */
    private final k.g_2 rootViewLazy;
    /**
     * Receives the root right after setContentView in onCreate, and is used with the root again
     * only in closeAttributePicker. openAttributePicker builds a separate ConstraintSet on every
     * call.
     */
    private final ConstraintSet constraintSet;
    private final k.g_2 closeLazy$delegate;
    private final k.g_2 editLazy$delegate;
    private final k.g_2 undoLazy$delegate;
    private final k.g_2 shareLazy$delegate;
    private final k.g_2 shuffleLazy$delegate;
    private final k.g_2 openLazy$delegate;
    private final k.g_2 closeAttrLazy$delegate;
    private final k.g_2 changeCanvasLazy$delegate;
    private final k.g_2 canvasSizeLazy$delegate;
    private final k.g_2 onBtnLazy$delegate;
    private final k.g_2 styleLazy$delegate;
    /**
     * Keeps the latest style position, so a late subscriber still receives the current one. The
     * scroll listener compares each snap against getValue(), which is null until the first snap or
     * tap because the subject is created without a default.
     */
    private final BehaviorSubject<Integer> styleIndexSubject;
    /**
     * Index from the last StyleListModel applied, or -1 before any. updateStyleList passes it to
     * the diff as the previous selection before overwriting it, and both attribute-picker toggles
     * reuse it.
     */
    private int styleSelectedIndex;
    private final k.g_2 templateLazy$delegate;
    private final BehaviorSubject<Integer> templateIndexSubject;
    /**
     * The same pairing holds for templates, layouts, backgrounds and colors. The subject carries
     * the user's picks outward, while the *SelectedIndex field mirrors the last model pushed in,
     * so the two can differ until the next update arrives.
     */
    private int templateSelectedIndex;
    private final k.g_2 layoutLazy$delegate;
    private final BehaviorSubject<Integer> layoutIndexSubject;
    private int layoutSelectedIndex;
    private final k.g_2 backgroundLazy$delegate;
    private final BehaviorSubject<Integer> backgroundIndexSubject;
    private int backgroundSelectedIndex;
    private final k.g_2 colorLazy$delegate;
    private final BehaviorSubject<Integer> colorIndexSubject;
    private int colorSelectedIndex;
    private final k.g_2 styleLayoutLazy$delegate;
    /**
     * A single shared instance, CollageLoaderFunction.INSTANCE, typed as a four-argument function.
     * It takes photos, an Integer, a String and a Boolean and returns an Observable of collage
     * lists. Only layoutRepository receives it.
     */
    private final r_2<List<? extends PhotoInfo>, Integer, String, Boolean, Observable<List<Collage>>> collageLoader;
    /**
     * Each DAO is wrapped by a one-argument loader lambda that calls query with the String key.
     * The repositories hold the lambdas rather than the DAOs.
     */
    private LayoutDao layoutDao;
    private final l_2<String, LayoutEntity> layoutLoader;
    private final LayoutRepository layoutRepository;
    private BackgroundDao backgroundDao;
    private final l_2<String, List<BackgroundEntity>> backgroundLoader;
    private final BackgroundRepository backgroundRepository;
    private ColorPaletteDao colorPaletteDao;
    private final l_2<String, List<ColorPaletteEntity>> colorPaletteLoader;
    private final ColorPaletteRepository colorPaletteRepository;
    private TemplateDao templateDao;
    private final l_2<String, List<TemplateEntity>> templateLoader;
    private final TemplateRepository templateRepository;
    /**
     * One tracker instance is shared by all six presenters and by the SuperPickerContext. onCreate
     * starts it only after every presenter is bound.
     */
    private final SuperPickerTracker superPickerTracker;
    private final k.g_2 canvasSourceLazy$delegate;
    private final k.g_2 collageRepositoryLazy$delegate;
    private final k.g_2 superPickerContextLazy$delegate;
    private final k.g_2 collageLazy$delegate;
    private final k.g_2 drasaLorWidgetLazy$delegate;
    private final k.g_2 collageViewLazy$delegate;
    /**
     * The preview is reached only through getMPreviewView. That getter is first called at the end
     * of onCreate, and onDestroy, onPause and onResume reach the preview the same way.
     */
    private final k.g_2 previewViewLazy$delegate;
    // Emits whenever a selection changes and the preview has to follow
    private final PublishSubject<Object> changeSignal;
    /**
     * The five scroll listeners share one shape. a() acts only on snapped positions that differ
     * from the subject's current value, b() records the state for the matching update method, and
     * c() is empty.
     */
    private final SnappingRecyclerView.b styleScrollListener;
    private final SnappingRecyclerView.b templateScrollListener;
    private final SnappingRecyclerView.b layoutScrollListener;
    private final SnappingRecyclerView.b backgroundScrollListener;
    private final SnappingRecyclerView.b colorScrollListener;
    /**
     * Receives one value per system back press and is merged with the close button's clicks in
     * onBackClicked. It is never completed, so subscribers keep receiving presses until they
     * dispose.
     */
    private final PublishSubject<Object> clickSysBackSubject;

    // Property references backing the lazily bound members
    static {
        // The array has 24 slots, one per getter-backed member, in the order the getters index
        // them. Slot 0 is the root layout and slot 23 is the preview.
        h_2[] properties = new h_2[24];
        s_2 property = new s_2(y.b(SuperPickerActivity.class), "mRootView",
                "getMRootView()Landroidx/constraintlayout/widget/ConstraintLayout;");
        y.g(property);
        properties[0] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnClose", "getMBtnClose()Landroid/view/View;");
        y.g(property);
        properties[1] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnEdit", "getMBtnEdit()Landroid/view/View;");
        y.g(property);
        properties[2] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnUndo", "getMBtnUndo()Landroid/widget/ImageView;");
        y.g(property);
        properties[3] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnShare", "getMBtnShare()Landroid/view/View;");
        y.g(property);
        properties[4] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnShuffle", "getMBtnShuffle()Landroid/view/View;");
        y.g(property);
        properties[5] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnOpenAttributePicker",
                "getMBtnOpenAttributePicker()Landroid/view/View;");
        y.g(property);
        properties[6] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnCloseAttributePicker",
                "getMBtnCloseAttributePicker()Landroid/view/View;");
        y.g(property);
        properties[7] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBtnChangeCanvas",
                "getMBtnChangeCanvas()Landroid/view/View;");
        y.g(property);
        properties[8] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mCanvasSize", "getMCanvasSize()Landroid/widget/TextView;");
        y.g(property);
        properties[9] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "onBtnChangeClicked",
                "getOnBtnChangeClicked()Lio/reactivex/Observable;");
        y.g(property);
        properties[10] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mStyleListScrollView",
                "getMStyleListScrollView()Lcom/dant/centersnapreyclerview/SnappingRecyclerView;");
        y.g(property);
        properties[11] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mTemplateListScrollView",
                "getMTemplateListScrollView()Lcom/dant/centersnapreyclerview/SnappingRecyclerView;");
        y.g(property);
        properties[12] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mLayoutListScrollView",
                "getMLayoutListScrollView()Lcom/dant/centersnapreyclerview/SnappingRecyclerView;");
        y.g(property);
        properties[13] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mBackgroundThumbListScrollView",
                "getMBackgroundThumbListScrollView()Lcom/dant/centersnapreyclerview/SnappingRecyclerView;");
        y.g(property);
        properties[14] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mColorThumbListScrollView",
                "getMColorThumbListScrollView()Lcom/dant/centersnapreyclerview/SnappingRecyclerView;");
        y.g(property);
        properties[15] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mSuperPickerStyleLayout",
                "getMSuperPickerStyleLayout()Landroidx/constraintlayout/widget/ConstraintLayout;");
        y.g(property);
        properties[16] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mCanvasSource",
                "getMCanvasSource()Lcom/garviria/android/renrenex/presentation/superpicker/model/CanvasShapeSource;");
        y.g(property);
        properties[17] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "collageRepository",
                "getCollageRepository()Lcom/garviria/android/renrenex/repository/ICollageRepository;");
        y.g(property);
        properties[18] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "superPickerContext",
                "getSuperPickerContext()Lcom/garviria/android/renrenex/presentation/superpicker/model/db/SuperPickerContext;");
        y.g(property);
        properties[19] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mCollage",
                "getMCollage()Lcom/garviria/android/renrenex/model/Collage;");
        y.g(property);
        properties[20] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "drasaLorWidget",
                "getDrasaLorWidget()Lcom/renrenex/editor/widget/DrasaLorWidget;");
        y.g(property);
        properties[21] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mCollageView",
                "getMCollageView()Lcom/garviria/android/renrenex/collageview/CollageView;");
        y.g(property);
        properties[22] = property;
        property = new s_2(y.b(SuperPickerActivity.class), "mPreviewView",
                "getMPreviewView()Lcom/garviria/android/renrenex/presentation/superpicker/view/ISuperPickerPreview;");
        y.g(property);
        properties[23] = property;
        delegatedProperties = properties;
        // The instance built here is not stored. The null goes to the Companion constructor that
        // takes a marker parameter, which only forwards to the private constructor.
        new Companion(null);
    }

    /**
     * Builds everything that does not need a window: view lookups held as lambdas, five empty
     * selection subjects with -1 indices, the four DAO-backed repositories and the scroll
     * listeners. findViewById only has a layout to search after setContentView in onCreate, so
     * none of the view getters may be read before that.
     */
    public SuperPickerActivity() {
        rootViewLazy = k.i_2.b(() -> (ConstraintLayout) findViewById(R.id.super_picker_layout));
        constraintSet = new ConstraintSet();
        closeLazy$delegate = k.i_2.b(() -> findViewById(R.id.btn_back));
        editLazy$delegate = k.i_2.b(() -> findViewById(R.id.btn_done));
        undoLazy$delegate = k.i_2.b(() -> (ImageView) findViewById(R.id.btn_undo));
        shareLazy$delegate = k.i_2.b(() -> findViewById(R.id.btn_share));
        shuffleLazy$delegate = k.i_2.b(() -> findViewById(R.id.style_shuffle));
        openLazy$delegate = k.i_2.b(() -> findViewById(R.id.open_picker));
        closeAttrLazy$delegate = k.i_2.b(() -> findViewById(R.id.close_picker));
        changeCanvasLazy$delegate = k.i_2.b(() -> findViewById(R.id.btn_change_canvas_size));
        canvasSizeLazy$delegate = k.i_2.b(() -> (TextView) findViewById(R.id.canvas_size_text));
        // Both the SuperPickerPreview constructor and the analytics subscription in onCreate get
        // their change-canvas click stream from this delegate. Its lambda wraps the button through
        // f.k.c.c.a.a and applies Z0.
        onBtnLazy$delegate = k.i_2.b(() -> f.k.c.c.a.a(getMBtnChangeCanvas()).Z0());
        styleLazy$delegate = k.i_2.b(() -> (SnappingRecyclerView) findViewById(R.id.list_preview_style));
        styleIndexSubject = BehaviorSubject.create();
        // -1 marks that no model has been applied yet. The four *SelectedIndex fields set below
        // start the same way.
        styleSelectedIndex = -1;
        templateLazy$delegate = k.i_2.b(() -> (SnappingRecyclerView) findViewById(R.id.list_preview_template_thumb));
        templateIndexSubject = BehaviorSubject.create();
        templateSelectedIndex = -1;
        layoutLazy$delegate = k.i_2.b(() -> (SnappingRecyclerView) findViewById(R.id.list_preview_layout_thumb));
        layoutIndexSubject = BehaviorSubject.create();
        layoutSelectedIndex = -1;
        backgroundLazy$delegate = k.i_2.b(() -> (SnappingRecyclerView) findViewById(R.id.list_preview_background_thumb));
        backgroundIndexSubject = BehaviorSubject.create();
        backgroundSelectedIndex = -1;
        colorLazy$delegate = k.i_2.b(() -> (SnappingRecyclerView) findViewById(R.id.list_preview_color_thumb));
        colorIndexSubject = BehaviorSubject.create();
        colorSelectedIndex = -1;
        styleLayoutLazy$delegate = k.i_2.b(() -> (ConstraintLayout) findViewById(R.id.list_preview_style_root));
        collageLoader = (r_2) CollageLoaderFunction.INSTANCE;
        // All four DAOs are taken from DatabaseProvider.Companion's database while the activity is
        // being constructed, before onCreate. Each loader lambda reads its DAO field when it is
        // called, not here.
        DatabaseProvider.Companion databaseProvider = DatabaseProvider.Companion;
        layoutDao = databaseProvider.getDatabase().layoutDao();
        layoutLoader = it -> layoutDao.query(it);
        // Only the layout repository also gets collageLoader. The background, palette and template
        // repositories take just their own loader.
        layoutRepository = new LayoutRepository(collageLoader, layoutLoader);
        backgroundDao = databaseProvider.getDatabase().backgroundDao();
        backgroundLoader = it -> backgroundDao.query(it);
        backgroundRepository = new BackgroundRepository(backgroundLoader);
        colorPaletteDao = databaseProvider.getDatabase().colorPaletteDao();
        colorPaletteLoader = it -> colorPaletteDao.query(it);
        colorPaletteRepository = new ColorPaletteRepository(colorPaletteLoader);
        templateDao = databaseProvider.getDatabase().templateDao();
        templateLoader = it -> templateDao.query(it);
        templateRepository = new TemplateRepository(templateLoader);
        superPickerTracker = new SuperPickerTracker();
        // SYNCHRONIZED is passed only to the three lookups that go through p.d.a.b.a.a.a(this).
        // The view lookups, the collage and SuperPickerContext use the one-argument k.i_2.b form.
        k.l_2 mode = k.l_2.SYNCHRONIZED;
        canvasSourceLazy$delegate = k.i_2.a(mode,
                () -> p.d.a.b.a.a.a(this).d().i().g(y.b(CanvasShapeSource.class), null, null));
        collageRepositoryLazy$delegate = k.i_2.a(mode,
                () -> p.d.a.b.a.a.a(this).d().i().g(y.b(ICollageRepository.class), null, null));
        // SuperPickerContext bundles the same repository and tracker objects that the presenters
        // receive in onCreate, plus the canvas source. This way the preview is handed the very
        // instances the presenters work with.
        superPickerContextLazy$delegate = k.i_2.b(() -> new SuperPickerContext(layoutRepository,
                superPickerTracker,
                backgroundRepository,
                colorPaletteRepository,
                templateRepository,
                getMCanvasSource()));
        // The collage comes from CollageFactory.INSTANCE. The same collage feeds the
        // DrasaLorWidget parameters and SuperPickerPresenter in onCreate.
        collageLazy$delegate = k.i_2.b(CollageFactory.INSTANCE);
        // The DrasaLorWidget lookup receives this lambda as its parameter source. The lambda reads
        // getMCollage() and passes it with Boolean.FALSE to p.d.c.j.b.b.
        k.g0.c.a<p.d.c.j.a> editorParameters = () -> p.d.c.j.b.b(getMCollage(), Boolean.FALSE);
        drasaLorWidgetLazy$delegate = k.i_2.a(mode,
                () -> p.d.a.b.a.a.a(this).d().i().g(y.b(DrasaLorWidget.class), null, editorParameters));
        collageViewLazy$delegate = k.i_2.b(() -> (CollageView) findViewById(R.id.preview_large));
        // The preview is built from the large CollageView, the DrasaLorWidget, this activity, the
        // change-canvas click stream, the canvas-size TextView and the SuperPickerContext.
        // Building it reads all of those getters, so it needs the layout already set.
        previewViewLazy$delegate = k.i_2.b(() -> {
            Object previewCompanion = SuperPickerPreview.Companion;
            CollageView collageView = getMCollageView();
            DrasaLorWidget editorWidget = getDrasaLorWidget();
            SuperPickerActivity activity = SuperPickerActivity.this;
            Observable changeCanvasClicks = getOnBtnChangeClicked();
            TextView canvasSizeView = getMCanvasSize();
            SuperPickerContext superPickerContext = getSuperPickerContext();
            return new SuperPickerPreview(collageView, editorWidget, activity, changeCanvasClicks,
                    canvasSizeView, superPickerContext);
        });
        // Unlike the five selection subjects, this PublishSubject keeps no value. A subscriber
        // only sees signals fired after it subscribes.
        changeSignal = PublishSubject.create();
        styleScrollListener = new SnappingRecyclerView.b() {
            @Override
            public void a(int position, boolean snapped) {
                // Unsnapped positions are ignored, and a snap emits only when the subject is empty
                // or holds a different value. For example, if the subject holds 2, a snap at 2
                // does nothing, while a snap at 3 emits 3, logs it and fires changeSignal.
                if (snapped) {
                    Integer current = styleIndexSubject.getValue();
                    if (current == null || current.intValue() != position) {
                        styleIndexSubject.onNext(position);
                        View openButton = getMBtnOpenAttributePicker();
                        // A visible open-picker button (0, View.VISIBLE) means the attribute
                        // picker is collapsed, so the log source is main_picker. Otherwise the
                        // source is attribute_picker.
                        if (openButton.getVisibility() == 0) {
                            AnalyticsTracker.logStyleSelected("scroll", "main_picker");
                        } else {
                            AnalyticsTracker.logStyleSelected("scroll", "attribute_picker");
                        }
                        changeSignal.onNext(0);
                    }
                }
            }

            @Override
            public void b(int state) {
                // Stored for updateStyleList's auto-scroll check. Any state other than 0
                // suppresses the programmatic scroll there.
                styleScrollState = state;
            }

            @Override
            public void c(int fromPosition, int toPosition) {}
        };
        // Applies the same duplicate check as the style listener, but without analytics. The
        // layout, background and color listeners below repeat this pattern for their own subjects.
        templateScrollListener = new SnappingRecyclerView.b() {
            @Override
            public void a(int position, boolean snapped) {
                if (snapped) {
                    Integer current = templateIndexSubject.getValue();
                    if (current == null || current.intValue() != position) {
                        templateIndexSubject.onNext(position);
                        changeSignal.onNext(0);
                    }
                }
            }

            @Override
            public void b(int state) {
                templateScrollState = state;
            }

            @Override
            public void c(int fromPosition, int toPosition) {}
        };
        layoutScrollListener = new SnappingRecyclerView.b() {
            @Override
            public void a(int position, boolean snapped) {
                if (snapped) {
                    Integer current = layoutIndexSubject.getValue();
                    if (current == null || current.intValue() != position) {
                        layoutIndexSubject.onNext(position);
                        changeSignal.onNext(0);
                    }
                }
            }

            @Override
            public void b(int state) {
                layoutScrollState = state;
            }

            @Override
            public void c(int fromPosition, int toPosition) {}
        };
        backgroundScrollListener = new SnappingRecyclerView.b() {
            @Override
            public void a(int position, boolean snapped) {
                if (snapped) {
                    Integer current = backgroundIndexSubject.getValue();
                    if (current == null || current.intValue() != position) {
                        backgroundIndexSubject.onNext(position);
                        changeSignal.onNext(0);
                    }
                }
            }

            @Override
            public void b(int state) {
                backgroundScrollState = state;
            }

            @Override
            public void c(int fromPosition, int toPosition) {}
        };
        colorScrollListener = new SnappingRecyclerView.b() {
            @Override
            public void a(int position, boolean snapped) {
                if (snapped) {
                    Integer current = colorIndexSubject.getValue();
                    if (current == null || current.intValue() != position) {
                        colorIndexSubject.onNext(position);
                        changeSignal.onNext(0);
                    }
                }
            }

            @Override
            public void b(int state) {
                colorScrollState = state;
            }

            @Override
            public void c(int fromPosition, int toPosition) {}
        };
        // Created last in the constructor. It is shared by onBackPressed, which feeds it, and
        // onBackClicked, which merges it.
        clickSysBackSubject = PublishSubject.create();
    }

    /**
     * Unlike the scroll listeners, a tap emits even when the position equals the subject's current
     * value. Tapping the already selected background therefore still fires changeSignal.
     */
    private final ThumbnailClickListener createBackgroundClickListener() {
        return new ThumbnailClickListener() {
            @Override
            public void onThumbnailClicked(int position) {
                backgroundIndexSubject.onNext(position);
                changeSignal.onNext(0);
            }
        };
    }

    /**
     * The tap counterpart of styleScrollListener, with no duplicate check. The analytics action
     * depends on which picker is showing: "tap thumbnail" when the open button is visible, "tap
     * style text" otherwise.
     */
    private final ThumbnailClickListener createStyleClickListener() {
        return new ThumbnailClickListener() {
            @Override
            public void onThumbnailClicked(int position) {
                styleIndexSubject.onNext(position);
                View openButton = getMBtnOpenAttributePicker();
                if (openButton.getVisibility() == 0) {
                    AnalyticsTracker.logStyleSelected("tap thumbnail", "main_picker");
                } else {
                    AnalyticsTracker.logStyleSelected("tap style text", "attribute_picker");
                }
                changeSignal.onNext(0);
            }
        };
    }

    @Override
    public Observable<Object> onEditClicked() {
        // Each call invokes f.k.c.c.a.a on the done button again rather than reusing a stored
        // stream. The undo, share, open and close-picker getters below work the same way.
        Observable<Object> clicks = f.k.c.c.a.a(getMBtnEdit());
        return clicks;
    }

    @Override
    public void updateStyleList(StyleListModel model) {
        List<StyleViewState> oldItems = styleListViewAdapter.getItems();
        // An empty adapter gets a full notifyDataSetChanged instead of a diff, so the first model
        // fills the list in one pass.
        if (oldItems.size() == 0) {
            styleListViewAdapter.setItems(model.getViewStates(), model.getSelectedIndex());
            RecyclerView.Adapter adapter = styleListViewAdapter;
            adapter.notifyDataSetChanged();
        } else {
            styleListViewAdapter.setItems(model.getViewStates(), model.getSelectedIndex());
            // The diff is built from the adapter's items as read before setItems and from
            // styleSelectedIndex. That field still holds the last applied index here, because it
            // is overwritten only at the end of the method.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(StyleListAdapter.Companion.createDiffCallback(oldItems,
                    model.getViewStates(), styleSelectedIndex, model.getSelectedIndex(), false));
            diffResult.dispatchUpdatesTo(styleListViewAdapter);
        }
        // Auto-scrolls only for an index inside the model's style list and only while the last
        // reported scroll state is 0. For example, with 4 styles, index 3 and state 0 the list
        // scrolls, but index 4 or any non-zero state leaves it alone.
        if (model.getSelectedIndex() < model.getStyles().size() && styleScrollState == 0) {
            // The scroll is posted, so it runs in a later message-queue pass, after the updates
            // just dispatched to the adapter.
            getMStyleListScrollView().post(() -> getMStyleListScrollView().t1(model.getSelectedIndex()));
        }
        // Must stay last, because the next update passes this value to createDiffCallback as the
        // old selection.
        styleSelectedIndex = model.getSelectedIndex();
    }

    @Override
    public Observable<Integer> onTemplateSelected() {
        // Returns the subject itself. A new subscriber therefore first receives the latest
        // template position, if any has been emitted.
        return templateIndexSubject;
    }

    @Override
    public void updateLayoutList(LayoutListModel model) {
        // Always diffs, even on the first model, since this method has no empty-list branch like
        // updateStyleList. The old items are read before setItems replaces them.
        List<LayoutThumbItem> oldItems = layoutListViewAdapter.getItems();
        layoutListViewAdapter.setItems(model.getLayouts(), model.getSelectedIndex());
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(LayoutListAdapter.Companion.createDiffCallback(oldItems,
                model.getLayouts(), layoutSelectedIndex, model.getSelectedIndex()));
        diffResult.dispatchUpdatesTo(layoutListViewAdapter);
        // The bound is model.getLayouts().size(), and the scroll is posted in the same way as the
        // style scroll.
        if (model.getSelectedIndex() < model.getLayouts().size() && layoutScrollState == 0) {
            getMLayoutListScrollView().post(() -> getMLayoutListScrollView().t1(model.getSelectedIndex()));
        }
        layoutSelectedIndex = model.getSelectedIndex();
    }

    @Override
    public Observable<Integer> onBackgroundSelected() {
        return backgroundIndexSubject;
    }

    @Override
    public Observable<Integer> onStyleSelected() {
        return styleIndexSubject;
    }

    @Override
    public void openDrasaLor(Collage collage) {
        // Flow tracking starts before the intent is built. The collage is then written into a
        // Bundle by a CollageBundleHelper, resolved through the same p.d.a.b.a.a.a(this) chain the
        // constructor uses.
        UserFlowTracker.begin(UserFlowTracker.Flow.AddOneScrap);
        Bundle bundle = new Bundle();
        ((CollageBundleHelper) p.d.a.b.a.a.a(this).d().i()
                .g(y.b(CollageBundleHelper.class), null, null)).putCollage(collage, bundle);
        Intent intent = new Intent(mActivity, PhotoProtoActivity.class)
                .setAction("com.garviria.renrenex.action.compose").putExtras(bundle);
        // The navigator is chosen by the SUPER_PICKER origin value and starts PhotoProtoActivity
        // with the compose action, passing 900 as the request code.
        ActivityNavigator navigator = ActivityNavigator.Companion.from(EditorOrigin.SUPER_PICKER.getValue());
        navigator.startForResult(mActivity, intent, 900);
    }

    @Override
    public Observable<Object> onUndoClicked() {
        Observable<Object> clicks = f.k.c.c.a.a(getMBtnUndo());
        return clicks;
    }

    @Override
    public Observable<Integer> onColorPaletteSelected() {
        return colorIndexSubject;
    }

    @Override
    public Observable<Object> onShareClicked() {
        Observable<Object> clicks = f.k.c.c.a.a(getMBtnShare());
        return clicks;
    }

    @Override
    public void updateColorPaletteList(ColorPaletteModel colorPaletteModel) {
        // Old states are copied one by one with copyState before setColors. The diff therefore
        // compares against a snapshot rather than objects that setColors or setSelectedIndex might
        // change.
        List<ColorPaletteViewState> oldItems = new ArrayList<>();
        Iterator<ColorPaletteViewState> iterator = colorThumbListViewAdapter.getItems().iterator();
        while (iterator.hasNext()) {
            oldItems.add(iterator.next().copyState());
        }
        // Colors and selected index are set as two separate calls before the diff. Only the
        // colors, old and new, take part in the diff callback.
        colorThumbListViewAdapter.setColors(colorPaletteModel.getAllColors());
        colorThumbListViewAdapter.setSelectedIndex(colorPaletteModel.getSelectedIndex());
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(ColorThumbListAdapter.Companion.createDiffCallback(oldItems,
                colorPaletteModel.getAllColors()));
        diffResult.dispatchUpdatesTo(colorThumbListViewAdapter);
        int selectedIndex = colorPaletteModel.getSelectedIndex();
        RecyclerView colorList = getMColorThumbListScrollView();
        RecyclerView.Adapter adapter = colorList.getAdapter();
        // The bound here is the adapter's item count, not the model's list size. For example, 6
        // items and index 6 skip the scroll.
        if (selectedIndex < adapter.getItemCount() && colorScrollState == 0) {
            getMColorThumbListScrollView().post(
                    () -> getMColorThumbListScrollView().t1(colorPaletteModel.getSelectedIndex()));
        }
        colorSelectedIndex = colorPaletteModel.getSelectedIndex();
    }

    @Override
    public v<Long> saveCollage(Collage collage) {
        // Delegates to CollageSaveHelper with the application context, the repository from the
        // lookup chain and the large CollageView. The returned v<Long> is passed back to the
        // caller as is.
        CollageSaveHelper saveHelper = CollageSaveHelper.INSTANCE;
        Context applicationContext = getApplicationContext();
        ICollageRepository repository = getCollageRepository();
        CollageView collageView = getMCollageView();
        return saveHelper.saveCollage(applicationContext, repository, collage, collageView);
    }

    @Override
    public Observable<Integer> onLayoutSelected() {
        return layoutIndexSubject;
    }

    @Override
    public void openShareMenu(Collage collage) {
        Bundle bundle = new Bundle();
        ((CollageBundleHelper) p.d.a.b.a.a.a(this).d().i()
                .g(y.b(CollageBundleHelper.class), null, null)).putCollage(collage, bundle);
        // Unlike openDrasaLor, no result is awaited: this activity is the context, and plain
        // startActivity is used instead of the navigator.
        Intent intent = new Intent(this, ShareMenuActivity.class)
                .setAction("com.garviria.renrenex.action.compose").putExtras(bundle)
                .putExtra("from", "fast_mode_picker");
        startActivity(intent);
    }

    @Override
    public void closeAttributePicker() {
        // Collapses the style list. The adapter is marked not expanded, then a diff over the same
        // item list, with equal old and new index and the trailing true flag, dispatches the
        // change.
        styleListViewAdapter.setExpanded(false);
        StyleListAdapter.Companion diffFactory = StyleListAdapter.Companion;
        List<StyleViewState> oldItems = styleListViewAdapter.getItems();
        List<StyleViewState> newItems = styleListViewAdapter.getItems();
        int previousStyleIndex = this.styleSelectedIndex;
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffFactory.createDiffCallback(oldItems, newItems,
                previousStyleIndex, previousStyleIndex, true));
        diffResult.dispatchUpdatesTo(styleListViewAdapter);
        View openButton = getMBtnOpenAttributePicker();
        // The open button returns to visible (0) and the close button becomes gone (8).
        // navigateBack and the analytics branches read exactly this visibility.
        openButton.setVisibility(0);
        View closeButton = getMBtnCloseAttributePicker();
        closeButton.setVisibility(8);
        constraintSet.a(getMRootView());
        d.b0.c_2 transition = new d.b0.c_2();
        // A NullPointerException from starting the transition is logged through CrashLogger and
        // swallowed. The visibility and list changes above stay in place even if the animation
        // cannot run.
        try {
            d.b0.o_2.a(getMRootView(), transition);
        } catch (NullPointerException e) {
            ((CrashLogger) ServiceLocator.get(CrashLogger.class)).logException(e);
        }
    }

    @Override
    public void updateTemplateList(TemplateListModel model) {
        // The items are copied into a new list before setItems, so the diff keeps the previous
        // template items even if the adapter's own list is changed in place.
        List<TemplateItem> oldItems = new ArrayList<>();
        oldItems.addAll(templateListViewAdapter.getItems());
        templateListViewAdapter.setItems(model.getTemplates(), model.getSelectedIndex());
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(TemplateListAdapter.Companion.createDiffCallback(oldItems,
                model.getTemplates(), templateSelectedIndex, model.getSelectedIndex()));
        diffResult.dispatchUpdatesTo(templateListViewAdapter);
        if (model.getSelectedIndex() < model.getTemplates().size() && templateScrollState == 0) {
            getMTemplateListScrollView().post(() -> getMTemplateListScrollView().t1(model.getSelectedIndex()));
        }
        // Updated after the scroll check, so the diff above has already used the previous value.
        templateSelectedIndex = model.getSelectedIndex();
    }

    @Override
    public Observable<Object> onBackClicked() {
        // Merges a fresh close-button stream with clickSysBackSubject. The close button and the
        // system back key reach subscribers through one stream.
        Observable merged = Observable.merge(f.k.c.c.a.a(getMBtnClose()), clickSysBackSubject);
        return merged;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        ImageView undoButton = getMBtnUndo();
        undoButton.setEnabled(enabled);
    }

    @Override
    public void openAttributePicker() {
        // Passes -1 as the previous index and styleSelectedIndex as the new one. This is the
        // reverse of closeAttributePicker, which passes the same index twice.
        styleListViewAdapter.setExpanded(true);
        StyleListAdapter.Companion diffFactory = StyleListAdapter.Companion;
        List<StyleViewState> oldItems = styleListViewAdapter.getItems();
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffFactory.createDiffCallback(oldItems,
                styleListViewAdapter.getItems(), -1, styleSelectedIndex, true));
        diffResult.dispatchUpdatesTo(styleListViewAdapter);
        View openButton = getMBtnOpenAttributePicker();
        // Hides the open button (8) and shows the close button (0). From here until the next
        // close, navigateBack collapses the picker instead of leaving the screen.
        openButton.setVisibility(8);
        View closeButton = getMBtnCloseAttributePicker();
        closeButton.setVisibility(0);
        // A fresh ConstraintSet is built from the current root on every open. It moves
        // super_picker_guideline to 0.45F, calls c and h with the style layout's id, and is then
        // used with the root.
        ConstraintSet expandedSet = new ConstraintSet();
        expandedSet.d(getMRootView());
        expandedSet.r(R.id.super_picker_guideline, 0.45F);
        ViewGroup styleLayout = getMSuperPickerStyleLayout();
        expandedSet.c(styleLayout.getId(), 4);
        ViewGroup styleLayout1 = getMSuperPickerStyleLayout();
        expandedSet.h(styleLayout1.getId(), 1);
        expandedSet.a(getMRootView());
        d.b0.c_2 transition = new d.b0.c_2();
        // The TransitionObservable wraps the transition before it begins, and the subscription
        // below is attached after it has started. Events pass through c0 with
        // TransitionEventFilter.INSTANCE before the i1 handler runs.
        Observable transitionEvents = new TransitionObservable(transition);
        try {
            d.b0.o_2.a(getMRootView(), transition);
        } catch (NullPointerException e) {
            ((CrashLogger) ServiceLocator.get(CrashLogger.class)).logException(e);
        }
        // Once the transition is over, re-center every list on its selection
        transitionEvents.c0(TransitionEventFilter.INSTANCE).i1(event -> {
            RecyclerView backgroundList = getMBackgroundThumbListScrollView();
            RecyclerView.Adapter backgroundAdapter = backgroundList.getAdapter();
            // Each list is re-centered only if its adapter holds more items than the stored index.
            // For example, 3 backgrounds with backgroundSelectedIndex 3 skip the background list.
            // The style list is not re-centered here.
            if (backgroundAdapter.getItemCount() > backgroundSelectedIndex) {
                getMBackgroundThumbListScrollView().t1(backgroundSelectedIndex);
            }
            RecyclerView layoutList = getMLayoutListScrollView();
            RecyclerView.Adapter layoutAdapter = layoutList.getAdapter();
            if (layoutAdapter.getItemCount() > layoutSelectedIndex) {
                getMLayoutListScrollView().t1(layoutSelectedIndex);
            }
            RecyclerView colorList = getMColorThumbListScrollView();
            RecyclerView.Adapter colorAdapter = colorList.getAdapter();
            if (colorAdapter.getItemCount() > colorSelectedIndex) {
                getMColorThumbListScrollView().t1(colorSelectedIndex);
            }
            RecyclerView templateList = getMTemplateListScrollView();
            RecyclerView.Adapter templateAdapter = templateList.getAdapter();
            if (templateAdapter.getItemCount() > templateSelectedIndex) {
                getMTemplateListScrollView().t1(templateSelectedIndex);
            }
        });
    }

    @Override
    public Observable<Object> onSelectionChanged() {
        // Every list, tap, canvas-change click and shuffle in this activity funnels into this one
        // stream. The values carry no payload: a 0 is always sent.
        return changeSignal;
    }

    @Override
    public void navigateBack() {
        // The open button's visibility tells which picker is showing. When it is visible, the main
        // picker is showing and the superclass back handling runs; otherwise only the attribute
        // picker collapses and the activity stays open.
        View openButton = getMBtnOpenAttributePicker();
        if (openButton.getVisibility() == 0) {
            AnalyticsTracker.logSuperPickerClosed();
            super.onBackPressed();
        } else {
            closeAttributePicker();
            AnalyticsTracker.logAttributePickerClosed("back");
        }
    }

    @Override
    public Observable<Object> onOpenAttributePickerClicked() {
        Observable<Object> clicks = f.k.c.c.a.a(getMBtnOpenAttributePicker());
        return clicks;
    }

    @Override
    public void onBackPressed() {
        // Does not call super. The press only emits into clickSysBackSubject, and navigateBack is
        // the one place that calls super.onBackPressed.
        clickSysBackSubject.onNext(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_picker_exp);
        // Right after the layout is set, the root is handed to constraintSet. closeAttributePicker
        // later uses that same set with the root.
        constraintSet.d(getMRootView());
        mActivity = this;
        // The click lambdas return k.y.a as their function result. Like the tap listeners, they
        // emit without a duplicate check and always fire changeSignal.
        templateListViewAdapter = new TemplateListAdapter(position -> {
            templateIndexSubject.onNext(((Number) position).intValue());
            changeSignal.onNext(0);
            return k.y.a;
        });
        RecyclerView templateList = getMTemplateListScrollView();
        templateList.setAdapter(templateListViewAdapter);
        getMTemplateListScrollView().setListener(templateScrollListener);
        // The template, layout, background and color lists each get CenterScaleEffect(0.28F, 5)
        // and SpacingDecoration(size, 10). The style list, set up last, gets only the one-argument
        // SpacingDecoration and no CenterScaleEffect.
        getMTemplateListScrollView().i(new CenterScaleEffect(0.28F, 5));
        RecyclerView templateList1 = getMTemplateListScrollView();
        int templateDecorationSize = getResources()
                .getDimensionPixelSize(R.dimen.super_picker_thumbnail_decoration);
        templateList1.i(new SpacingDecoration(templateDecorationSize, 10));
        layoutListViewAdapter = new LayoutListAdapter(position -> {
            layoutIndexSubject.onNext(((Number) position).intValue());
            changeSignal.onNext(0);
            return k.y.a;
        });
        RecyclerView layoutList = getMLayoutListScrollView();
        layoutList.setAdapter(layoutListViewAdapter);
        getMLayoutListScrollView().setListener(layoutScrollListener);
        getMLayoutListScrollView().i(new CenterScaleEffect(0.28F, 5));
        RecyclerView layoutList1 = getMLayoutListScrollView();
        int layoutDecorationSize = getResources()
                .getDimensionPixelSize(R.dimen.super_picker_thumbnail_decoration);
        layoutList1.i(new SpacingDecoration(layoutDecorationSize, 10));
        ThumbnailClickListener backgroundClickListener = createBackgroundClickListener();
        // A Glide request manager tied to this activity goes to the background adapter. That
        // adapter is built from a ThumbnailClickListener and the item_super_picker_thumb_exp
        // layout.
        RequestManager requestManager = Glide.with(this);
        backgroundThumbListViewAdapter = new BackgroundThumbListAdapter(backgroundClickListener,
                R.layout.item_super_picker_thumb_exp, requestManager);
        RecyclerView backgroundList = getMBackgroundThumbListScrollView();
        backgroundList.setAdapter(backgroundThumbListViewAdapter);
        getMBackgroundThumbListScrollView().setListener(backgroundScrollListener);
        getMBackgroundThumbListScrollView().i(new CenterScaleEffect(0.28F, 5));
        RecyclerView backgroundList1 = getMBackgroundThumbListScrollView();
        int backgroundDecorationSize = getResources()
                .getDimensionPixelSize(R.dimen.super_picker_thumbnail_decoration);
        backgroundList1.i(new SpacingDecoration(backgroundDecorationSize, 10));
        colorThumbListViewAdapter = new ColorThumbListAdapter(position -> {
            colorIndexSubject.onNext(((Number) position).intValue());
            changeSignal.onNext(0);
            return k.y.a;
        });
        RecyclerView colorList = getMColorThumbListScrollView();
        colorList.setAdapter(colorThumbListViewAdapter);
        getMColorThumbListScrollView().setListener(colorScrollListener);
        getMColorThumbListScrollView().i(new CenterScaleEffect(0.28F, 5));
        RecyclerView colorList1 = getMColorThumbListScrollView();
        int colorDecorationSize = getResources()
                .getDimensionPixelSize(R.dimen.super_picker_thumbnail_decoration);
        colorList1.i(new SpacingDecoration(colorDecorationSize, 10));
        ThumbnailClickListener styleClickListener = createStyleClickListener();
        styleListViewAdapter = new StyleListAdapter(styleClickListener);
        styleListViewAdapter.setItemWidthRatio(0.22F);
        RecyclerView styleList = getMStyleListScrollView();
        styleList.setAdapter(styleListViewAdapter);
        getMStyleListScrollView().setListener(styleScrollListener);
        RecyclerView styleList1 = getMStyleListScrollView();
        int styleDecorationSize = getResources()
                .getDimensionPixelSize(R.dimen.super_picker_thumbnail_decoration);
        styleList1.i(new SpacingDecoration(styleDecorationSize));
        // This subscription logs which picker was showing and fires changeSignal. The preview also
        // receives this delegate's click stream.
        getOnBtnChangeClicked().i1(clicked -> {
            View openButton = getMBtnOpenAttributePicker();
            if (openButton.getVisibility() == 0) {
                AnalyticsTracker.logCanvasChangeClicked("main_picker");
            } else {
                AnalyticsTracker.logCanvasChangeClicked("attribute_picker");
            }
            changeSignal.onNext(0);
        });
        // Binding comes after every adapter has been created and set. The update methods this
        // activity provides read those adapters directly.
        backgroundPresenter = new BackgroundPresenter(superPickerTracker, backgroundRepository, colorPaletteRepository);
        backgroundPresenter.bindView(this);
        colorPresenter = new ColorPresenter(superPickerTracker, colorPaletteRepository);
        colorPresenter.bindView(this);
        // getParcelableArrayListExtra returns null when the "params_photo_infos" extra is absent.
        // The list is passed on as is, and only StylePresenter and SuperPickerPresenter take it.
        ArrayList photos = getIntent().getParcelableArrayListExtra("params_photo_infos");
        layoutPresenter = new LayoutPresenter(superPickerTracker, layoutRepository);
        layoutPresenter.bindView(this);
        templatePresenter = new TemplatePresenter(superPickerTracker, templateRepository, colorPaletteRepository);
        templatePresenter.bindView(this);
        stylePresenter = new StylePresenter(superPickerTracker, backgroundRepository, layoutRepository,
                colorPaletteRepository, templateRepository, photos);
        stylePresenter.bindView(this);
        Collage collage = getMCollage();
        EditorState editorState = getDrasaLorWidget().getEditorState();
        CanvasShapeSource canvasSource = getMCanvasSource();
        // Of the six presenters, only SuperPickerPresenter also gets this activity, the collage,
        // the widget's editor state and the canvas source.
        superPickerPresenter = new SuperPickerPresenter(this, collage, editorState, superPickerTracker,
                backgroundRepository, colorPaletteRepository, templateRepository, canvasSource, photos);
        superPickerPresenter.bindView(this);
        // The tracker starts only after all six presenters are bound. The preview starts last, and
        // this is the first call to getMPreviewView.
        superPickerTracker.start();
        getMPreviewView().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview is stopped before the presenters unbind. Only the style and template lists
        // have their adapters cleared; the other three lists keep theirs.
        getMPreviewView().stop();
        superPickerPresenter.unbindView();
        stylePresenter.unbindView();
        colorPresenter.unbindView();
        layoutPresenter.unbindView();
        backgroundPresenter.unbindView();
        templatePresenter.unbindView();
        RecyclerView styleList = getMStyleListScrollView();
        styleList.setAdapter(null);
        RecyclerView templateList = getMTemplateListScrollView();
        templateList.setAdapter(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the preview only. The presenters stay bound until
        // onDestroy.
        getMPreviewView().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMPreviewView().onResume();
    }

    @Override
    public Observable<Object> onShuffleClicked() {
        // Each call wraps the shuffle button anew, and the lambda passed to T pushes changeSignal.
        // No other click getter here attaches that extra step.
        Observable<Object> clicks = f.k.c.c.a.a(getMBtnShuffle()).T(clicked -> changeSignal.onNext(0));
        return clicks;
    }

    @Override
    public void updateBackgroundList(BackgroundTemplateModel backgroundTemplateModel) {
        List<BackgroundViewState> oldViewStates = backgroundThumbListViewAdapter.getViewStates();
        // The colors are copied into a new list before setColors, while the view states are kept
        // as returned. The diff compares both old lists with the new backgrounds and colors.
        List<String> oldColors = new ArrayList<>();
        oldColors.addAll(backgroundThumbListViewAdapter.getColors());
        backgroundThumbListViewAdapter.setBackgrounds(backgroundTemplateModel.getBackgrounds());
        backgroundThumbListViewAdapter.setColors(backgroundTemplateModel.getAllColors());
        backgroundThumbListViewAdapter.setSelectedIndex(backgroundTemplateModel.getSelectedIndex());
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(BackgroundThumbListAdapter.Companion.createDiffCallback(
                oldViewStates, backgroundTemplateModel.getBackgrounds(), oldColors, backgroundTemplateModel.getAllColors()));
        diffResult.dispatchUpdatesTo(backgroundThumbListViewAdapter);
        int selectedIndex = backgroundTemplateModel.getSelectedIndex();
        RecyclerView backgroundList = getMBackgroundThumbListScrollView();
        RecyclerView.Adapter adapter = backgroundList.getAdapter();
        // Bound by the adapter's item count. Unlike the other update methods, this scroll runs at
        // once instead of through post.
        if (selectedIndex < adapter.getItemCount() && backgroundScrollState == 0) {
            getMBackgroundThumbListScrollView().t1(backgroundTemplateModel.getSelectedIndex());
        }
        backgroundSelectedIndex = backgroundTemplateModel.getSelectedIndex();
    }

    @Override
    public void updateListVisibility(SuperPickerStyle style) {
        // Each of the four lists is shown (0) when the style's matching id string is non-empty and
        // set gone (8) when it is empty. For example, a style with an empty layout id hides the
        // layout list. The style list's own visibility is never changed here.
        if (style.getLayoutId().length() != 0) {
            ViewGroup list = getMLayoutListScrollView();
            list.setVisibility(0);
        } else {
            ViewGroup list = getMLayoutListScrollView();
            list.setVisibility(8);
        }
        if (style.getBackgroundId().length() != 0) {
            ViewGroup list = getMBackgroundThumbListScrollView();
            list.setVisibility(0);
        } else {
            ViewGroup list = getMBackgroundThumbListScrollView();
            list.setVisibility(8);
        }
        if (style.getColorPaletteId().length() != 0) {
            ViewGroup list = getMColorThumbListScrollView();
            list.setVisibility(0);
        } else {
            ViewGroup list = getMColorThumbListScrollView();
            list.setVisibility(8);
        }
        if (style.getTemplateId().length() != 0) {
            ViewGroup list = getMTemplateListScrollView();
            list.setVisibility(0);
        } else {
            ViewGroup list = getMTemplateListScrollView();
            list.setVisibility(8);
        }
    }

    @Override
    public Observable<Observable<TouchEvent>> getPreviewTouchEvents() {
        // Looks the CollageView up by id on every call instead of using getMCollageView, though
        // both target R.id.preview_large.
        return ((CollageView) findViewById(R.id.preview_large)).getTouchEvent();
    }

    @Override
    public Observable<Object> onCloseAttributePickerClicked() {
        Observable<Object> clicks = f.k.c.c.a.a(getMBtnCloseAttributePicker());
        return clicks;
    }

    /**
     * Each getter reads its delegatedProperties entry, with the index listed in the static block,
     * and returns the delegate's value cast to the expected type. A view of another class under
     * that id would make the cast throw ClassCastException.
     */
    private final View getMBtnClose() {
        k.g_2 lazy = this.closeLazy$delegate;
        h_2 property = delegatedProperties[1];
        return (View) lazy.getValue();
    }

    private final View getMBtnCloseAttributePicker() {
        k.g_2 lazy = this.closeAttrLazy$delegate;
        h_2 property = delegatedProperties[7];
        return (View) lazy.getValue();
    }

    private final View getMBtnEdit() {
        k.g_2 lazy = this.editLazy$delegate;
        h_2 property = delegatedProperties[2];
        return (View) lazy.getValue();
    }

    private final View getMBtnOpenAttributePicker() {
        k.g_2 lazy = this.openLazy$delegate;
        h_2 property = delegatedProperties[6];
        return (View) lazy.getValue();
    }

    private final View getMBtnShare() {
        k.g_2 lazy = this.shareLazy$delegate;
        h_2 property = delegatedProperties[4];
        return (View) lazy.getValue();
    }

    private final View getMBtnShuffle() {
        k.g_2 lazy = this.shuffleLazy$delegate;
        h_2 property = delegatedProperties[5];
        return (View) lazy.getValue();
    }

    private final ImageView getMBtnUndo() {
        k.g_2 lazy = this.undoLazy$delegate;
        h_2 property = delegatedProperties[3];
        return (ImageView) lazy.getValue();
    }

    private final TextView getMCanvasSize() {
        k.g_2 lazy = this.canvasSizeLazy$delegate;
        h_2 property = delegatedProperties[9];
        return (TextView) lazy.getValue();
    }

    private final CanvasShapeSource getMCanvasSource() {
        k.g_2 lazy = this.canvasSourceLazy$delegate;
        h_2 property = delegatedProperties[17];
        return (CanvasShapeSource) lazy.getValue();
    }

    private final Collage getMCollage() {
        k.g_2 lazy = this.collageLazy$delegate;
        h_2 property = delegatedProperties[20];
        return (Collage) lazy.getValue();
    }

    private final CollageView getMCollageView() {
        k.g_2 lazy = this.collageViewLazy$delegate;
        h_2 property = delegatedProperties[22];
        return (CollageView) lazy.getValue();
    }

    private final SnappingRecyclerView getMColorThumbListScrollView() {
        k.g_2 lazy = this.colorLazy$delegate;
        h_2 property = delegatedProperties[15];
        return (SnappingRecyclerView) lazy.getValue();
    }

    private final SnappingRecyclerView getMLayoutListScrollView() {
        k.g_2 lazy = this.layoutLazy$delegate;
        h_2 property = delegatedProperties[13];
        return (SnappingRecyclerView) lazy.getValue();
    }

    /**
     * Returned as the ISuperPickerPreview interface. start, stop, onPause and onResume all reach
     * the preview through this getter.
     */
    private final ISuperPickerPreview getMPreviewView() {
        k.g_2 lazy = this.previewViewLazy$delegate;
        h_2 property = delegatedProperties[23];
        return (ISuperPickerPreview) lazy.getValue();
    }

    private final ConstraintLayout getMRootView() {
        k.g_2 lazy = this.rootViewLazy;
        h_2 property = delegatedProperties[0];
        return (ConstraintLayout) lazy.getValue();
    }

    private final SnappingRecyclerView getMStyleListScrollView() {
        k.g_2 lazy = this.styleLazy$delegate;
        h_2 property = delegatedProperties[11];
        return (SnappingRecyclerView) lazy.getValue();
    }

    private final ConstraintLayout getMSuperPickerStyleLayout() {
        k.g_2 lazy = this.styleLayoutLazy$delegate;
        h_2 property = delegatedProperties[16];
        return (ConstraintLayout) lazy.getValue();
    }

    private final SnappingRecyclerView getMTemplateListScrollView() {
        k.g_2 lazy = this.templateLazy$delegate;
        h_2 property = delegatedProperties[12];
        return (SnappingRecyclerView) lazy.getValue();
    }

    /**
     * Cast to a raw Observable, so subscribers get whatever the Z0 result emits, typed as Object.
     */
    private final Observable<Object> getOnBtnChangeClicked() {
        k.g_2 lazy = this.onBtnLazy$delegate;
        h_2 property = delegatedProperties[10];
        return (Observable) lazy.getValue();
    }

    private final SuperPickerContext getSuperPickerContext() {
        k.g_2 lazy = this.superPickerContextLazy$delegate;
        h_2 property = delegatedProperties[19];
        return (SuperPickerContext) lazy.getValue();
    }

    private final DrasaLorWidget getDrasaLorWidget() {
        k.g_2 lazy = this.drasaLorWidgetLazy$delegate;
        h_2 property = delegatedProperties[21];
        return (DrasaLorWidget) lazy.getValue();
    }

    private final ICollageRepository getCollageRepository() {
        k.g_2 lazy = this.collageRepositoryLazy$delegate;
        h_2 property = delegatedProperties[18];
        return (ICollageRepository) lazy.getValue();
    }

    private final SnappingRecyclerView getMBackgroundThumbListScrollView() {
        k.g_2 lazy = this.backgroundLazy$delegate;
        h_2 property = delegatedProperties[14];
        return (SnappingRecyclerView) lazy.getValue();
    }

    private final View getMBtnChangeCanvas() {
        k.g_2 lazy = this.changeCanvasLazy$delegate;
        h_2 property = delegatedProperties[8];
        return (View) lazy.getValue();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Holds no members. Its only construction is the discarded instance in the static block, made
     * through the constructor that takes a k.g0.d.g_2 and does nothing with it.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(k.g0.d.g_2 marker) {
            this();
        }
    }
}
