package app.drasalor

import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import java.util.Stack

/**
 * This class represents the editing state of a collage.
 * It holds the state of the collage, the undo and redo stack of commands and the image path.
 */
data class CollageEditingState private constructor(
    val collage: PageCollage,
    val undoCommands: Stack<CollageCommand>,
    val redoCommands: Stack<CollageCommand>,
    val imagePath: String
) {
    /**
     * Fixed at construction, unlike collageSize, which is read on each access.
     */
    val collageId: String = collage.pageId

    val collageSize: CBSizeF
        get() = collage.size.toCBSizeF()

    /**
     * Creates instances of [CollageEditingState] from copies of the given collage and command stacks.
     */
    companion object EditingStateFactory {
        // Copies the collage and both stacks, so later pushes or pops on the caller's stacks do
        // not change this state. Commands are shared, not copied.
        fun create(
            collage: PageCollage,
            undoCommands: Stack<CollageCommand>,
            redoCommands: Stack<CollageCommand>,
            imagePath: String = ""
        ): CollageEditingState {
            return CollageEditingState(
                collage = collage.copy(),
                undoCommands = Stack<CollageCommand>().apply { addAll(undoCommands) },
                redoCommands = Stack<CollageCommand>().apply { addAll(redoCommands) },
                imagePath = imagePath
            )
        }

        // Starts with empty undo and redo history and an empty image path.
        fun fromCollage(collage: Collage): CollageEditingState {
            return create(PageCollage.create(collage), Stack(), Stack(), "")
        }
    }
}
