/*
 * Input for the multi-page editor: current page collage, the widget's live undo and redo stacks,
 * and the current page index.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.model.collage.PageCollage
import java.util.Stack

class MultiPageState(
    pagedCollage: PageCollage,
    val undoCommands: Stack<CollageCommand>,
    val redoCommands: Stack<CollageCommand>,
    currentPageIndex: Int
) {
    val pagedCollage = pagedCollage
    val currentPageIndex = currentPageIndex
}
