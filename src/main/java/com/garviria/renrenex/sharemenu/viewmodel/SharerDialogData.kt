/*
 * Post dialog content: optional title and caption, thumbnail path, and its click listener.
 */
package com.garviria.renrenex.sharemenu.viewmodel

import share.OnPostClickListener

data class SharerDialogData(
    val title: String?,
    val caption: String?,
    val thumbnailFilePath: String,
    val listener: OnPostClickListener
)
