/*
 * Carries a tapped picker item to click observers, with an optional drawable that defaults to
 * null.
 */
package com.garviria.renrenex.photopicker.view

import android.graphics.drawable.Drawable

data class MediaPickerItemClickEvent(
    val item: MediaPickerItem,
    val drawable: Drawable? = null
)
