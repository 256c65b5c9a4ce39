/*
 * Collects the app's text styles into one immutable value, each built from defaultFontFamily with
 * only a font size and a weight set. The named groups step down in size: h1 to h4 are 22, 20, 18
 * and 16 sp, label is 14 sp, and caption1 to caption3 are 12, 11 and 10 sp. Each of those groups
 * comes in Bold, Regular and SemiBold, where SemiBold uses FontWeight.Medium, weight 500. The body
 * entries and h6Bold sit outside that pattern as extra bold styles at 9, 10 and 12 sp.
 */
package com.garviria.renrenex.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Every parameter has a default, so TypographyStyles() yields the full set, and copy(h1Bold = ...)
 * replaces one style while keeping the rest. Because it is a data class, equality compares all 28
 * styles field by field. Several entries hold equal values: caption1Bold, bodyMBold and h6Bold are
 * each 12 sp Bold in the same family, and caption3Bold matches bodyB10 at 10 sp Bold, so editing
 * one of them leaves its twins unchanged. Default expressions run on each construction, so every
 * instance reads defaultFontFamily at that moment.
 */
data class TypographyStyles(
    val caption1Bold: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val caption1Regular: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val caption1SemiBold: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val caption2Bold: TextStyle = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val caption2Regular: TextStyle = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val caption2SemiBold: TextStyle = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val caption3Bold: TextStyle = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val caption3Regular: TextStyle = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val caption3SemiBold: TextStyle = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val h1Bold: TextStyle = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val h1Regular: TextStyle = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val h1SemiBold: TextStyle = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val h2Bold: TextStyle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val h2Regular: TextStyle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val h2SemiBold: TextStyle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val h3Bold: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val h3Regular: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val h3SemiBold: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val h4Bold: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val h4Regular: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val h4SemiBold: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val labelBold: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val labelRegular: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = defaultFontFamily,
    ),
    val labelSemiBold: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = defaultFontFamily,
    ),
    val bodyB9: TextStyle = TextStyle(
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val bodyB10: TextStyle = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val bodyMBold: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
    val h6Bold: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = defaultFontFamily,
    ),
)
