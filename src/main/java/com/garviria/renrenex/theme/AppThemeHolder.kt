/*
 * Wraps content in a theme that first provides PCTheme.typography as LocalTypography, then applies
 * MaterialTheme with a dark color scheme.
 */
package com.garviria.renrenex.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Built once for the file and shared by every AppTheme call; only primary is set, so other roles
 * keep their darkColorScheme defaults.
 */
private val colorScheme: ColorScheme = darkColorScheme(
    primary = PCColors.swatchB,
)

@Composable
fun AppTheme(
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalTypography provides PCTheme.typography,
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content
        )
    }
}
