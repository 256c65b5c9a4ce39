/*
 * Parcelable snapshot of the photo picker: the last tab tag plus saved state for each tab, each
 * nullable and defaulting to null.
 */
package com.garviria.renrenex.editor.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotoPickerState(
        val lastTabTag: String? = null,
        val lastGalleryTabState: PhotoPickerTabState? = null,
        val lastVideoTabState: PhotoPickerTabState? = null,
        val lastFacebookTabState: PhotoPickerTabState? = null,
        val lastGoogleTabState: PhotoPickerTabState? = null) : Parcelable
