package com.garviria.renrenex.telveren;

import com.garviria.renrenex.google_beta.R;

public final class Layout {
    private Layout() {}

    public static final int all_backedup_notice = R.layout.all_backedup_notice;
    public static final int backup_server_maintenance_notice = R.layout.backup_server_maintenance_notice;
    public static final int collageDetail = R.layout.collage_detail;
    public static final int collageFooter = R.layout.collage_footer;
    public static final int collageHeader = R.layout.collage_header;
    public static final int collageItem = R.layout.collage_item;
    public static final int collageItemCard = R.layout.collage_item_card;
    public static final int collageList = R.layout.collage_list;
    public static final int dialogProgress = R.layout.dialog_progress;
    public static final int fourTextLayout = R.layout.four_text_layout;
    public static final int iconTextLayout = R.layout.icon_text_layout;
    public static final int listLayout = R.layout.list_layout_layout;
    public static final int multiRowLayout = R.layout.multi_row_layout;
    public static final int no_collages_notice = R.layout.no_collages_notice;
    public static final int no_internet_notice = R.layout.no_internet_notice;
    public static final int progressDialog = R.layout.progress_dialog;
    public static final int progressItemLayout = R.layout.progress_item_layout;
    public static final int telveRenFragment = R.layout.telve_ren_fragment;
    public static final int telveRenPager = R.layout.telve_ren_pager;
}
