/*
 * Static helpers that resolve theme attributes to color ints or color state lists and blend colors
 * with androidx ColorUtils. Color lookups get a TypedValue from ThemeAttributes and let
 * resolveTypedColor read it; blendThemeColors chains into blendColorWithAlpha and then blendColor.
 */
package themecolors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import themeattrs.ThemeAttributes;

public class ThemeColorUtils {
    private ThemeColorUtils() {
    }

    /**
     * Scales the color's own alpha by {@code alpha} (0-255).
     */
    public static int withAlpha(@ColorInt int color, int alpha) {
        // Multiplying before dividing keeps the fraction: a color alpha of 200 and an alpha of 128
        // give 25600 / 255 = 100 after integer division, while 255 leaves the alpha unchanged.
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int getThemeColor(@NonNull Context context, int attribute, int defaultColor) {
        final Integer themeColor = resolveThemeColor(context, attribute);
        return themeColor != null ? themeColor : defaultColor;
    }

    public static int getColorByName(Context ctx, int attribute, String systemColorName) {
        TypedValue typedValue = ThemeAttributes.resolveRequired(ctx, attribute, systemColorName);
        return resolveTypedColor(ctx, typedValue);
    }

    public static int getViewThemeColor(@NonNull View view, int attribute) {
        final Context themeContext = view.getContext();
        final TypedValue typedValue = ThemeAttributes.resolveForView(view, attribute);
        int color = resolveTypedColor(themeContext, typedValue);
        return color;
    }

    public static int getViewThemeColorOrDefault(@NonNull View view, int attribute, int defaultColor) {
        final Context themeContext = view.getContext();
        // Unlike getViewThemeColor, this resolves through the view's context with
        // ThemeAttributes.resolve rather than resolveForView.
        return getThemeColor(themeContext, attribute, defaultColor);
    }

    @Nullable
    public static Integer resolveThemeColor(@NonNull Context context, int attribute) {
        final TypedValue typedValue = ThemeAttributes.resolve(context, attribute);
        return typedValue != null ? resolveTypedColor(context, typedValue) : null;
    }

    @Nullable
    public static ColorStateList resolveColorStateList(@NonNull Context context, int attribute) {
        final TypedValue value = ThemeAttributes.resolve(context, attribute);

        if (value == null) {
            return null;
        }

        // A resource id wins over inline data; inline data of 0, which is fully transparent,
        // counts as no value and gives null.
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        } else if (value.data != 0) {
            return ColorStateList.valueOf(value.data);
        } else {
            return null;
        }
    }

    public static boolean isLightColor(@ColorInt int color) {
        // Zero is rejected before luminance is computed; otherwise white at 1.0 counts as light
        // and black at 0.0 does not.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Composites {@code above} over {@code under}.
     */
    public static int blendColor(@ColorInt int under, @ColorInt int above) {
        // ColorUtils takes the foreground first, so the arguments are swapped here.
        return ColorUtils.compositeColors(above, under);
    }

    public static int blendColorWithAlpha(@ColorInt int under, @ColorInt int above, float alpha) {
        // Scales the alpha of above before compositing: an opaque above with alpha 0.5 gets
        // round(127.5) = 128, and alpha 0 leaves under as it is.
        @ColorInt int blendedColor = blendColor(under, ColorUtils.setAlphaComponent(above, Math.round(Color.alpha(above) * alpha)));
        return blendedColor;
    }

    public static int blendThemeColors(@NonNull View view, int underAttr, int aboveAttr, float amount) {
        final int under = getViewThemeColor(view, underAttr);
        final int above = getViewThemeColor(view, aboveAttr);
        final int blended = blendColorWithAlpha(under, above, amount);
        return blended;
    }

    @ColorInt
    private static int resolveTypedColor(@NonNull Context context, @NonNull TypedValue typedValue) {
        // A nonzero resourceId points to a color resource that is looked up; otherwise data holds
        // the color directly.
        int color = typedValue.resourceId != 0
                ? ContextCompat.getColor(context, typedValue.resourceId)
                : typedValue.data;
        return color;
    }
}
