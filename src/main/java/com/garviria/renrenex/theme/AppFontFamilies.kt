package com.garviria.renrenex.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.garviria.renrenex.google_beta.R

/**
 * The app's one typeface: every font resource of the app (regular_font, selected_font,
 * toolbar_font ...) resolves to option_label_font, so the Compose styles use it too.
 */
internal val defaultFontFamily: FontFamily = FontFamily(Font(R.font.option_label_font))

/** The text styles of the Compose screens; AppTheme provides them, PCTheme.typography reads them. */
val LocalTypography: ProvidableCompositionLocal<TypographyStyles> = staticCompositionLocalOf { TypographyStyles() }

object AppFontFamilies {
    val typographyLocal: ProvidableCompositionLocal<TypographyStyles>
        get() = LocalTypography
}
