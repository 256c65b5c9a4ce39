package com.garviria.renrenex.purchase;

import com.garviria.renrenex.google_beta.R;

public final class PurchaseLayouts {
    private PurchaseLayouts() {}

    public static final int activity_iap_delegate = R.layout.activity_iap_delegate;
    public static final int annually_plan_text_view = R.layout.annually_plan_text_view;
    public static final int elasticWebDialog = R.layout.elastic_web_dialog;
    public static final int emptyState = R.layout.empty_state;
    public static final int monthly_plan_text_view = R.layout.monthly_plan_text_view;
    public static final int purchaseDialog = R.layout.purchase_dialog;
    public static final int purchaseItem = R.layout.purchase_item;
    public static final int purchaseScreen = R.layout.purchase_screen;
}
