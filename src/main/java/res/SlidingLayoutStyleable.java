/*
 * Holds the attribute arrays and index constants of two styleables, CheckableImageCardView and
 * CBCTAButton, for reading custom view attributes. A view passes one of the int[] arrays to
 * obtainStyledAttributes, then reads each attribute from the returned TypedArray at its index
 * constant.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class SlidingLayoutStyleable {
    private SlidingLayoutStyleable() {}

    /**
     * The indices taken from CheckableImageCardView_ entries (aspectRatio, checkImage, checkable,
     * checked, measureMode) are positions in this array. They are valid only with a TypedArray
     * obtained from it.
     */
    public static final int[] CheckableImageCardView = R.styleable.CheckableImageCardView;
    public static final int adjustParentHeightToText = R.styleable.CBCTAButton_adjustParentHeightToText;
    public static final int adjustParentWidthToText = R.styleable.CBCTAButton_adjustParentWidthToText;
    public static final int aspectRatio = R.styleable.CheckableImageCardView_aspectRatio;
    public static final int autoSizeMaxTextSize = R.styleable.CBCTAButton_autoSizeMaxTextSize;
    /**
     * This is an attribute index, not the R.id.checkImage view id held in res.ResourceIds.
     */
    public static final int checkImage = R.styleable.CheckableImageCardView_checkImage;
    public static final int checkable = R.styleable.CheckableImageCardView_checkable;
    public static final int checked = R.styleable.CheckableImageCardView_checked;
    /**
     * Every other index comes from CBCTAButton and must be used with a TypedArray built from this
     * array. Using it with the other array reads the wrong attribute.
     */
    public static final int[] ctaButton = R.styleable.CBCTAButton;
    public static final int iconPosition = R.styleable.CBCTAButton_iconPosition;
    public static final int iconSpacing = R.styleable.CBCTAButton_iconSpacing;
    public static final int iconTint = R.styleable.CBCTAButton_iconTint;
    public static final int iconWidth = R.styleable.CBCTAButton_iconWidth;
    public static final int imageSrc = R.styleable.CBCTAButton_imageSrc;
    public static final int maxLines = R.styleable.CBCTAButton_maxLines;
    public static final int measureMode = R.styleable.CheckableImageCardView_measureMode;
    public static final int outlineColor = R.styleable.CBCTAButton_outlineColor;
    public static final int packedPosition = R.styleable.CBCTAButton_packedPosition;
    public static final int shadowType = R.styleable.CBCTAButton_shadowType;
    public static final int strokeWidth = R.styleable.CBCTAButton_strokeWidth;
    public static final int text = R.styleable.CBCTAButton_text;
    public static final int textAppearance = R.styleable.CBCTAButton_textAppearance;
    public static final int textColor = R.styleable.CBCTAButton_textColor;
    public static final int textGravity = R.styleable.CBCTAButton_textGravity;
}
