/*
 * Collects view id constants in one class that can't be instantiated. Two are fixed integer
 * literals, and the rest copy fields of the app's R.id class. Some fields reach R through its full
 * package name and others through the import; both forms name the same class, so they resolve
 * identically. BackgroundBundleModel's holder finds its card, thumbnail, lock icon and badge views
 * through four of these constants.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

/**
 * View ids of the layout picker's items and panels.
 * Fixed view ids; they must match the ids the resources generate.
 */
public final class LayoutPickerIds {

    /**
     * A literal rather than an R reference, so a lookup with it finds only a view whose id equals
     * this exact number; secondResId below works the same way.
     */
    public static final int firstResId = 2131296259;

    public static final int secondResId = 2131296261;

    /**
     * The fully qualified R here is the same class as the imported R used further down, so either
     * spelling yields the same id.
     */
    public static final int generatorTitle = com.garviria.renrenex.google_beta.R.id.generatorTitle;

    public static final int primaryList = com.garviria.renrenex.google_beta.R.id.primaryList;

    public static final int secondaryList = com.garviria.renrenex.google_beta.R.id.secondaryList;

    public static final int panel = com.garviria.renrenex.google_beta.R.id.panel;

    public static final int thumbnail = com.garviria.renrenex.google_beta.R.id.thumbnail;

    public static final int badge = com.garviria.renrenex.google_beta.R.id.badge;

    public static final int divider = com.garviria.renrenex.google_beta.R.id.divider;

    public static final int header = com.garviria.renrenex.google_beta.R.id.header;

    public static final int layoutList = com.garviria.renrenex.google_beta.R.id.layoutList;

    public static final int templateList = com.garviria.renrenex.google_beta.R.id.templateList;

    public static final int preview = com.garviria.renrenex.google_beta.R.id.preview;

    public static final int container = com.garviria.renrenex.google_beta.R.id.container;

    public static final int controls = com.garviria.renrenex.google_beta.R.id.controls;

    public static final int iconStart = com.garviria.renrenex.google_beta.R.id.iconStart;

    public static final int iconEnd = com.garviria.renrenex.google_beta.R.id.iconEnd;

    public static final int leftPanel = com.garviria.renrenex.google_beta.R.id.leftPanel;

    public static final int rightPanel = com.garviria.renrenex.google_beta.R.id.rightPanel;

    public static final int listA = com.garviria.renrenex.google_beta.R.id.listA;

    public static final int listB = com.garviria.renrenex.google_beta.R.id.listB;

    public static final int sliderA = com.garviria.renrenex.google_beta.R.id.sliderA;

    public static final int sliderPanel = com.garviria.renrenex.google_beta.R.id.sliderPanel;

    public static final int sliderB = com.garviria.renrenex.google_beta.R.id.sliderB;

    public static final int containerLayout = com.garviria.renrenex.google_beta.R.id.containerLayout;

    public static final int progressBar = com.garviria.renrenex.google_beta.R.id.progressBar;

    public static final int pickerContainer = com.garviria.renrenex.google_beta.R.id.pickerContainer;

    public static final int btnDone = com.garviria.renrenex.google_beta.R.id.btnDone;

    public static final int tabTemplate = com.garviria.renrenex.google_beta.R.id.tabTemplate;

    public static final int tabSize = com.garviria.renrenex.google_beta.R.id.tabSize;

    public static final int tabGrid = com.garviria.renrenex.google_beta.R.id.tabGrid;

    public static final int tabAuto = com.garviria.renrenex.google_beta.R.id.tabAuto;

    public static final int templateBadge = com.garviria.renrenex.google_beta.R.id.templateBadge;

    public static final int dragBar = com.garviria.renrenex.google_beta.R.id.dragBar;

    public static final int inputBlocker = com.garviria.renrenex.google_beta.R.id.inputBlocker;

    public static final int recyclerCanvasSizeHorizontal = com.garviria.renrenex.google_beta.R.id.recyclerCanvasSizeHorizontal;

    public static final int recyclerCanvasSizeGrid = com.garviria.renrenex.google_beta.R.id.recyclerCanvasSizeGrid;

    public static final int canvasSizeView = com.garviria.renrenex.google_beta.R.id.canvasSizeView;

    public static final int textView = com.garviria.renrenex.google_beta.R.id.textView;
    public static final int list = com.garviria.renrenex.google_beta.R.id.list;
    public static final int bottomDivider = com.garviria.renrenex.google_beta.R.id.bottomDivider;
    public static final int confirmButton = com.garviria.renrenex.google_beta.R.id.confirmButton;
    public static final int scrollView = com.garviria.renrenex.google_beta.R.id.scrollView;
    public static final int descriptionText = com.garviria.renrenex.google_beta.R.id.descriptionText;
    /**
     * From here on the fields use the imported R; the values are the same as if the full package
     * name were written out.
     */
    public static final int gridThumbView = R.id.gridThumbView;
    public static final int algorithmName = R.id.algorithmName;
    /**
     * BackgroundBundleHolder.bindView finds its CheckableBorderCardView through this id and casts
     * to that type, so the view with this id must be one.
     */
    public static final int backgroundBundleCard = R.id.backgroundBundleCard;
    public static final int btn_apply = R.id.btn_apply;
    public static final int checkable_view = R.id.checkable_view;
    public static final int child_view_container = R.id.child_view_container;
    public static final int collageThumbnail = R.id.collageThumbnail;
    public static final int collageThumbnailContainer = R.id.collageThumbnailContainer;
    public static final int container_layout = R.id.container_layout;
    public static final int content_view = R.id.content_view;
    public static final int decoratorName = R.id.decoratorName;
    public static final int dropper_icon = R.id.dropper_icon;
    public static final int frameContainer = R.id.frameContainer;
    public static final int gridContainer = R.id.gridContainer;
    /**
     * Looked up and cast to ImageView by BackgroundBundleHolder; bind puts the crown or lock icon
     * in that view, or hides it.
     */
    public static final int lockIconImageView = R.id.lockIconImageView;
    public static final int magic_color_layout = R.id.magic_color_layout;
    public static final int magic_color_view = R.id.magic_color_view;
    public static final int playIcon = R.id.playIcon;
    /**
     * BackgroundBundleHolder casts the view with this id to ImageView and loads each bundle's
     * thumbnail into it.
     */
    public static final int squarePreviewImageView = R.id.squarePreviewImageView;
    /**
     * Found without a cast by BackgroundBundleHolder; only the starter color bundle makes this
     * view visible.
     */
    public static final int starterColorBadge = R.id.starterColorBadge;
    public static final int tabDecorator = R.id.tabDecorator;
    public static final int tabGenerator = R.id.tabGenerator;
    public static final int tabSettings = R.id.tabSettings;
    public static final int vipBadge = R.id.vipBadge;

    private LayoutPickerIds() {
    }
}
