/*
 * Parcelable per-tab picker state: an album id, which may be null, and a scroll position.
 */
package com.garviria.renrenex.editor.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotoPickerTabState(
        val albumId: String?,
        val scrollPosition: Int) : Parcelable
