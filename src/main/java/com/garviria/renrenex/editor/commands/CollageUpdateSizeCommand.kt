/*
 * Switches a collage between two sizes and back, and stores both sizes as four separate integer
 * properties when scribed. It does not override isAbleToMerge or merge. restoreFrom rebuilds both
 * CBSize values from the same four keys.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

class CollageUpdateSizeCommand(
    size1: CBSize,
    size2: CBSize
) : CollageCommand() {

    private val oldSize: CBSize = size1
    private val newSize: CBSize = size2

    override fun doo(collage: Collage) {
        // The same CBSize instances are assigned on every apply, without being copied.
        collage.size = newSize
    }

    override fun undo(collage: Collage) {
        collage.size = oldSize
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", this.javaClass.name)
        writer.writeInt(PROPERTY_BEFORE_WIDTH, oldSize.width)
        writer.writeInt(PROPERTY_BEFORE_HEIGHT, oldSize.height)
        writer.writeInt(PROPERTY_AFTER_WIDTH, newSize.width)
        writer.writeInt(PROPERTY_AFTER_HEIGHT, newSize.height)
    }

    companion object {

        private const val PROPERTY_BEFORE_WIDTH = "beforeWidth"
        private const val PROPERTY_BEFORE_HEIGHT = "beforeHeight"
        private const val PROPERTY_AFTER_WIDTH = "afterWidth"
        private const val PROPERTY_AFTER_HEIGHT = "afterHeight"

        fun restoreFrom(reader: PropertyReader): CollageUpdateSizeCommand {
            // Each !! throws if its key is missing; the arguments go in width, height order for
            // both sizes.
            val before = CBSize(reader.readInt(PROPERTY_BEFORE_WIDTH)!!, reader.readInt(PROPERTY_BEFORE_HEIGHT)!!)
            val after = CBSize(reader.readInt(PROPERTY_AFTER_WIDTH)!!, reader.readInt(PROPERTY_AFTER_HEIGHT)!!)
            return CollageUpdateSizeCommand(before, after)
        }
    }
}
