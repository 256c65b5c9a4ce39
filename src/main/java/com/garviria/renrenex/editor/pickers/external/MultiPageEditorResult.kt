/*
 * Carries the multi-page editor's outcome: the page collage to apply, undo and redo stacks that
 * replace the widget history, page count, zero-based current index and an edited flag.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.model.collage.PageCollage
import java.util.Stack

class MultiPageEditorResult(
    collage: PageCollage,
    undoCommands: Stack<CollageCommand>,
    redoCommands: Stack<CollageCommand>,
    totalPageCount: Int,
    currentPageIndex: Int,
    isEdited: Boolean
) {
    val collage = collage
    val undoCommands = undoCommands
    val redoCommands = redoCommands
    val totalPageCount = totalPageCount
    val currentPageIndex = currentPageIndex
    val isEdited = isEdited
}
