package com.garviria.renrenex.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily

/** The family every text style of the app's Compose screens uses. */
val defaultFontFamily: FontFamily = FontFamily.Default

/** The typography a Compose screen reads through [PCTheme.typography]. */
val LocalTypography: ProvidableCompositionLocal<TypographyStyles> = staticCompositionLocalOf { TypographyStyles() }

object AppFontFamilies {
    /** Where [PCTheme.typography] is read from; [AppTheme] provides it. */
    val typographyLocal: ProvidableCompositionLocal<TypographyStyles>
        get() = LocalTypography
}
