/*
 * Defines the app's palette as Compose Color constants and exposes named roles at top level and
 * through the PCColors and PCColor objects. Roles point at palette entries, so editing an entry
 * such as Teal changes every role built from it.
 */
package com.garviria.renrenex.theme

import androidx.compose.ui.graphics.Color

// ------------------------------------
// Chromatic colors
// ------------------------------------

private val Periwinkle = Color(0xFF8DB0E7)
private val Mint = Color(0xFF66CCA2)
/**
 * Silver and Gray70 share the same value; changing one leaves the other as it was.
 */
private val Silver = Color(0xFFB3B3B3)
private val Aqua = Color(0xFF54BFD4)
private val Pink = Color(0xFFF994B2)
private val Lavender = Color(0xFFB897D8)
private val Coral = Color(0xFFFC8F79)
private val Yellow = Color(0xFFFFC766)
private val Blue = Color(0xFF27AAFF)
private val Red = Color(0xFFFF4C4C)
private val LightRed = Color(0xFFFF7375)

// ------------------------------------
// Neutral colors
// ------------------------------------

private val Black = Color(0xFF000000)
private val Gray10 = Color(0xFF1A1A1A)
/**
 * Only the non-private neutrals such as White and Gray30 can be read from other files; private
 * ones are visible only inside this file.
 */
val White = Color(0xFFFFFFFF)
private val Gray20 = Color(0xFF333333)
val Gray30 = Color(0xFF4C4C4C)
private val Gray40 = Color(0xFF666666)
val Gray50 = Color(0xFF808080)
val Gray60 = Color(0xFF999999)
private val Gray70 = Color(0xFFB3B3B3)
val Gray80 = Color(0xFFCCCCCC)
private val Gray85 = Color(0xFFD9D9D9)
val Gray90 = Color(0xFFE6E6E6)
private val Gray92 = Color(0xFFEBEBEB)
private val Gray94 = Color(0xFFF0F0F0)
val Gray96 = Color(0xFFF5F5F5)
val Gray98 = Color(0xFFFAFAFA)

// ------------------------------------
// Accent colors
// ------------------------------------

val Teal = Color(0xFF4FC3C4)
val LightTeal = Color(0xFFD8EFEF)
private val Bronze = Color(0xFFAA6300)
private val Beige = Color(0xFFEBE3DE)
private val HotPink = Color(0xFFFF5185)
private val Gold = Color(0xFFEAA822)
private val Navy = Color(0xFF3C5A99)
private val Slate = Color(0xFF34455D)
private val Azure = Color(0xFF1DA1F2)
private val Green = Color(0xFF25D366)
private val PureRed = Color(0xFFFF0000)

// ------------------------------------
// Black with alpha
// ------------------------------------

private val BlackAlpha5 = Color(0x0D000000)
private val BlackAlpha10 = Color(0x1A000000)
private val BlackAlpha20 = Color(0x33000000)
/**
 * Color takes a 0xAARRGGBB value, so the top byte is alpha: 0x4D is 77 of 255, about 30 percent,
 * over black.
 */
val BlackAlpha30 = Color(0x4D000000)
private val BlackAlpha40 = Color(0x66000000)
private val BlackAlpha50 = Color(0x80000000)
private val BlackAlpha60 = Color(0x99000000)
private val BlackAlpha70 = Color(0xB2000000)
private val BlackAlpha80 = Color(0xCC000000)
private val BlackAlpha90 = Color(0xE5000000)

// ------------------------------------
// White with alpha
// ------------------------------------

private val WhiteAlpha10 = Color(0x1AFFFFFF)
private val WhiteAlpha20 = Color(0x33FFFFFF)
private val WhiteAlpha40 = Color(0x66FFFFFF)
private val WhiteAlpha60 = Color(0x99FFFFFF)
private val WhiteAlpha80 = Color(0xCCFFFFFF)

// ------------------------------------
// Other colors with alpha
// ------------------------------------

private val Gray96Alpha60 = Color(0x99F5F5F5)
/**
 * Same ARGB layout: these reuse the RGB of Red and Teal with a lower alpha byte.
 */
private val RedAlpha40 = Color(0x66FF4C4C)
private val TealAlpha5 = Color(0x0D4FC3C4)
private val TealAlpha10 = Color(0x1A4FC3C4)
private val TealAlpha20 = Color(0x334FC3C4)
private val TealAlpha30 = Color(0x4D4FC3C4)
private val TealAlpha80 = Color(0xCC4FC3C4)

// ------------------------------------
// Named roles
// ------------------------------------

/** The brand accent: selected items, primary buttons. */
val swatchB = Teal
/**
 * These top-level roles are plain aliases; swatchP here and PCColors.swatchP both read LightTeal,
 * so they match only while both point at it.
 */
val swatchP = LightTeal
val paleGray = Gray96
val placeholderColor = Gray90
val backgroundColor = White

/**
 * The palette roles that the Compose screens read as `PCColors.xxx`.
 */
object PCColors {
    /**
     * swatchB and buttonBackground both resolve to Teal, the same value as the top-level swatchB.
     */
    val swatchB = Teal
    val swatchC = HotPink
    val swatchP = LightTeal
    val gray = Gray50
    val lightGray = Gray80
    val darkGray = Gray30
    val mistGray = Gray96
    val smokeGray = Gray94
    val badgeText = White
    val buttonBackground = Teal
}

/**
 * The colours the camera effect screen reads as `PCColor.Xxx`.
 */
object PCColor {
    /**
     * BlackWhite is plain opaque Black.
     */
    val DarkBlue = Navy
    val LightBlue = Periwinkle
    val BlackWhite = Black
}
