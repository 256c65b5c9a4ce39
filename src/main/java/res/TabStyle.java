package res;

import com.garviria.renrenex.google_beta.R;

// Styles of the store's tabs and bottom sheets.
public final class TabStyle {
    private TabStyle() {}

    // Tab text views take the theme's text view style.
    public static final int textViewStyle = android.R.attr.textViewStyle;
    public static final int textAppearance = R.style.fp_TabTextAppearance;
    public static final int bottomSheetDialog = R.style.PPBottomSheetDialogTheme;
}
