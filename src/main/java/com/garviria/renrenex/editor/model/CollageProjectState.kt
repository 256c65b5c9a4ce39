/*
 * Holds a collage project's page count, position, and edit and backup flags; collageVersion is the
 * current collage's id.
 */
package com.garviria.renrenex.editor.model

import com.garviria.renrenex.model.collage.PageCollage

data class CollageProjectState(
    val totalCount: Int,
    val currentIndex: Int,
    val isEdited: Boolean,
    val hasBackupOnCloud: Boolean,
    val enableMultiPage: Boolean,
    val currentCollage: PageCollage
) {
    val collageVersion = currentCollage.id
}
