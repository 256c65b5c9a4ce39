/*
 * Carries the long-pressed picker item to observers of the adapter's longClicks stream.
 */
package com.garviria.renrenex.photopicker.view

data class MediaPickerItemLongClickEvent(
    val item: MediaPickerItem
)
