package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

/**
 * View ids of the layout picker's items and panels.
 */
public final class LayoutPickerIds2 {
    private LayoutPickerIds2() {}

    public static final int B = R.id.gridThumbView;
    public static final int a = R.id.algorithmName;
    public static final int backgroundBundleCard = R.id.backgroundBundleCard;
    public static final int btnDone = R.id.btnDone;
    public static final int btn_apply = R.id.btn_apply;
    public static final int checkable_view = R.id.checkable_view;
    public static final int child_view_container = R.id.child_view_container;
    public static final int collageThumbnail = R.id.collageThumbnail;
    public static final int collageThumbnailContainer = R.id.collageThumbnailContainer;
    public static final int containerLayout = R.id.containerLayout;
    public static final int container_layout = R.id.container_layout;
    public static final int content_view = R.id.content_view;
    public static final int decoratorName = R.id.decoratorName;
    public static final int dropper_icon = R.id.dropper_icon;
    public static final int frameContainer = R.id.frameContainer;
    public static final int gridContainer = R.id.gridContainer;
    public static final int lockIconImageView = R.id.lockIconImageView;
    public static final int magic_color_layout = R.id.magic_color_layout;
    public static final int magic_color_view = R.id.magic_color_view;
    public static final int pickerContainer = R.id.pickerContainer;
    public static final int playIcon = R.id.playIcon;
    public static final int squarePreviewImageView = R.id.squarePreviewImageView;
    public static final int starterColorBadge = R.id.starterColorBadge;
    public static final int tabDecorator = R.id.tabDecorator;
    public static final int tabGenerator = R.id.tabGenerator;
    public static final int tabSettings = R.id.tabSettings;
    public static final int thumbnail = R.id.thumbnail;
    public static final int vipBadge = R.id.vipBadge;
}
