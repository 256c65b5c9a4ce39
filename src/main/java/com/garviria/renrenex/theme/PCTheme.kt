/*
 * PCTheme reads typography from AppFontFamilies.typographyLocal and PCTypography from
 * LocalTypography, so the two agree only while both composition locals hold the same styles.
 */
package com.garviria.renrenex.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object PCTheme {
    val typography: TypographyStyles
        @Composable
        @ReadOnlyComposable
        get() = AppFontFamilies.typographyLocal.current
}

/** The same text styles, read as `PCTypography.current`. */
object PCTypography {
    val current: TypographyStyles
        @Composable
        @ReadOnlyComposable
        get() = LocalTypography.current
}
