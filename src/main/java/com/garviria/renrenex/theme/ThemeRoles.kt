package com.garviria.renrenex.theme

import androidx.compose.ui.graphics.Color

/** The brand accent (Teal): selected items and their borders. */
val SwatchB = Color(0xFF4FC3C4)

/** Unselected borders and labels (Gray50). */
val Gray = Color(0xFF808080)

/** Soft backgrounds of option tiles (Gray94). */
val SoftGray = Color(0xFFF0F0F0)
