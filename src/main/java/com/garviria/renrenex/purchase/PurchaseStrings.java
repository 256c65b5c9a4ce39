package com.garviria.renrenex.purchase;

import com.garviria.renrenex.google_beta.R;

public final class PurchaseStrings {
    private PurchaseStrings() {}

    public static final int app_name_beta = R.string.app_name_beta;
    public static final int app_name_grid = R.string.app_name_grid;
    public static final int app_name_picparty = R.string.app_name_picparty;
    public static final int google_play_connection_fail = R.string.google_play_connection_fail;
    public static final int item_already_owned = R.string.item_already_owned;
    public static final int no_internet = R.string.no_internet;
    public static final int plan_description_for_annually = R.string.plan_description_for_annually;
    public static final int plan_name_for_7_days_free = R.string.plan_name_for_7_days_free;
    public static final int plan_name_for_monthly = R.string.plan_name_for_monthly;
    public static final int purchase_failed = R.string.purchase_failed;
    public static final int subscription_creative_cta_button_annually = R.string.subscription_creative_cta_button_annually;
    public static final int subscription_creative_cta_button_monthly = R.string.subscription_creative_cta_button_monthly;
    public static final int subscription_creative_footnote_text = R.string.subscription_creative_footnote_text;
    public static final int subscription_creative_original_price_text = R.string.subscription_creative_original_price_text;
}
