/*
 * Moves a scrap between two stored positionings and lets chained moves of the same scrap collapse
 * into one. doo and undo assign toPosition or fromPosition directly and do nothing when the scrap
 * is missing, so no state is captured at run time. scribe and restoreFrom share writePositioning
 * and readPositioning, which store each positioning as five values under keys prefixed "before" or
 * "after".
 */
package com.garviria.renrenex.editor.commands

import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

data class ScrapUpdatePositionCommand(
    val scrapId: String,
    val fromPosition: CBPositioning,
    val toPosition: CBPositioning
) : CollageCommand() {

    override fun doo(collage: Collage) {
        collage.getScrap(scrapId)?.positioning = toPosition
    }

    override fun undo(collage: Collage) {
        collage.getScrap(scrapId)?.positioning = fromPosition
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString(COMMAND_CLASS_NAME, ScrapUpdatePositionCommand::class.java.name)
        writer.writeString(SCRAP_ID, scrapId)
        writePositioning(writer, FROM, fromPosition)
        writePositioning(writer, TO, toPosition)
    }

    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean {
        // Two moves can be joined only if they chain. Both directions are checked because the
        // other command may have come before or after this one.
        return otherCommand is ScrapUpdatePositionCommand
                && this.scrapId == otherCommand.scrapId
                && (this.fromPosition == otherCommand.toPosition ||
                this.toPosition == otherCommand.fromPosition)
    }

    override fun merge(otherCommand: CollageCommand): CollageCommand {
        require(otherCommand is ScrapUpdatePositionCommand && scrapId == otherCommand.scrapId)
        // If the other move ends where this one begins, it came first: other P0→P1 and this P1→P2
        // give P0→P2.
        return if (this.fromPosition == otherCommand.toPosition) {
            ScrapUpdatePositionCommand(scrapId, otherCommand.fromPosition, toPosition)
        } else if (toPosition == otherCommand.fromPosition) {
            ScrapUpdatePositionCommand(scrapId, fromPosition, otherCommand.toPosition)
        } else {
            // This is reached only when isAbleToMerge would return false, so callers must check
            // that first.
            error("Two commands should share either the start or end point")
        }
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): ScrapUpdatePositionCommand {
            val scrapId = reader.readString(SCRAP_ID)!!
            val fromPosition = readPositioning(reader, FROM)
            val toPosition = readPositioning(reader, TO)
            return ScrapUpdatePositionCommand(scrapId, fromPosition, toPosition)
        }

        fun writePositioning(
            writer: PropertyWriter,
            prefix: String,
            position: CBPositioning
        ) {
            writer.writeFloat(prefix + X, position.point.x)
            writer.writeFloat(prefix + Y, position.point.y)
            writer.writeFloat(prefix + ROTATION_IN_RADIANS, position.rotateInRadians)
            writer.writeFloat(prefix + SCALE, position.scale)
            // Each positioning takes five keys, such as "beforex" through "beforez", and the
            // prefix keeps the two positionings apart.
            writer.writeInt(prefix + Z, position.z)
        }

        fun readPositioning(
            reader: PropertyReader,
            prefix: String
        ): CBPositioning {
            // If any of the five keys is missing, its !! throws, so a partly written positioning
            // cannot be rebuilt.
            return CBPositioning(
                x = reader.readFloat(prefix + X)!!,
                y = reader.readFloat(prefix + Y)!!,
                rotateInRadians = reader.readFloat(prefix + ROTATION_IN_RADIANS)!!,
                scale = reader.readFloat(prefix + SCALE)!!,
                z = reader.readInt(prefix + Z)!!
            )
        }

        private const val COMMAND_CLASS_NAME = "CommandClassName"
        private const val SCRAP_ID = "scrapId"

        private const val FROM = "before"
        private const val TO = "after"
        private const val X = "x"
        private const val Y = "y"
        private const val ROTATION_IN_RADIANS = "rotationInRadians"
        private const val SCALE = "scale"
        private const val Z = "z"
    }
}
