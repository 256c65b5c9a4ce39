/*
 * Re-exports view ids from the app's generated R class. Each field has the same name as its R.id
 * field, whether that name is snake_case or camelCase, so purchase code can refer to the ids from
 * this package. The private constructor leaves the class with no instances; it only holds static
 * fields.
 */
package com.garviria.renrenex.purchase;

import com.garviria.renrenex.google_beta.R;

public final class PurchaseIds {
    private PurchaseIds() {}

    /**
     * The fields are kept in alphabetical order by name, so a new id belongs where its name sorts
     * rather than at the end.
     */
    public static final int annually_plan_check = R.id.annually_plan_check;
    public static final int annually_plan_origin_price_text = R.id.annually_plan_origin_price_text;
    public static final int annually_plan_text = R.id.annually_plan_text;
    /**
     * The five button ids sort by their suffixes: One, Subtitle, Text, Trial, Two.
     */
    public static final int buttonOne = R.id.buttonOne;
    public static final int buttonSubtitle = R.id.buttonSubtitle;
    public static final int buttonText = R.id.buttonText;
    public static final int buttonTrial = R.id.buttonTrial;
    public static final int buttonTwo = R.id.buttonTwo;
    public static final int elasticLayout = R.id.elasticLayout;
    public static final int featureText = R.id.featureText;
    /**
     * icon is an R.id value, separate from the R.drawable values in PurchaseDrawables. The two
     * kinds of resource id are not interchangeable.
     */
    public static final int icon = R.id.icon;
    public static final int imageView = R.id.imageView;
    /**
     * Seventeen item-prefixed ids follow, from itemAnimation to itemValue.
     */
    public static final int itemAnimation = R.id.itemAnimation;
    public static final int itemArrow = R.id.itemArrow;
    public static final int itemBadge = R.id.itemBadge;
    public static final int itemBottom = R.id.itemBottom;
    public static final int itemCaption = R.id.itemCaption;
    public static final int itemCard = R.id.itemCard;
    public static final int itemDetail = R.id.itemDetail;
    public static final int itemDiscount = R.id.itemDiscount;
    public static final int itemDivider = R.id.itemDivider;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemLabel = R.id.itemLabel;
    public static final int itemOriginalPrice = R.id.itemOriginalPrice;
    public static final int itemPrice = R.id.itemPrice;
    public static final int itemSeparator = R.id.itemSeparator;
    public static final int itemSubtitle = R.id.itemSubtitle;
    public static final int itemTitle = R.id.itemTitle;
    public static final int itemValue = R.id.itemValue;
    public static final int lottieView = R.id.lottieView;
    public static final int monthly = R.id.monthly;
    public static final int monthlyPrice = R.id.monthlyPrice;
    public static final int monthlySubscriptionUi = R.id.monthlySubscriptionUi;
    public static final int progressBar = R.id.progressBar;
    /**
     * Twenty screen-prefixed ids follow, from screenBody to screenVideo. screenEndGuideline and
     * screenStartGuideline are not next to each other, because the fields are ordered by full
     * name.
     */
    public static final int screenBody = R.id.screenBody;
    public static final int screenCaption = R.id.screenCaption;
    public static final int screenContent = R.id.screenContent;
    public static final int screenCta = R.id.screenCta;
    public static final int screenCtaButton = R.id.screenCtaButton;
    public static final int screenDescription = R.id.screenDescription;
    public static final int screenDiscount = R.id.screenDiscount;
    public static final int screenEndGuideline = R.id.screenEndGuideline;
    public static final int screenFootnote = R.id.screenFootnote;
    public static final int screenHeader = R.id.screenHeader;
    public static final int screenIcon = R.id.screenIcon;
    public static final int screenOptions = R.id.screenOptions;
    public static final int screenOriginalPrice = R.id.screenOriginalPrice;
    public static final int screenPreview = R.id.screenPreview;
    public static final int screenPrice = R.id.screenPrice;
    public static final int screenProgressDialog = R.id.screenProgressDialog;
    public static final int screenScroll = R.id.screenScroll;
    public static final int screenStartGuideline = R.id.screenStartGuideline;
    public static final int screenTitle = R.id.screenTitle;
    public static final int screenVideo = R.id.screenVideo;
    public static final int separatorLine = R.id.separatorLine;
    /**
     * title and titleText are separate R.id fields, each with its own value.
     */
    public static final int title = R.id.title;
    public static final int titleText = R.id.titleText;
    public static final int webView = R.id.webView;
    /**
     * The two yearly ids close the list, as their names sort last.
     */
    public static final int yearlySubscriptionImage = R.id.yearlySubscriptionImage;
    public static final int yearlySubscriptionUi = R.id.yearlySubscriptionUi;
}
