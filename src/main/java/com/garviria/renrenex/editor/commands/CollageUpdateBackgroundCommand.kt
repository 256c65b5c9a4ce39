/*
 * Swaps a collage's background between two snapshots for doo and undo, and serializes both
 * snapshots with a plain Gson. Backgrounds pass through copy() on construction and again on each
 * apply, so the command never hands its own stored instances to the collage. Consecutive
 * background changes merge into one command that spans the earliest old value and the latest new
 * value.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.google.gson.Gson

class CollageUpdateBackgroundCommand(oldBackground: Background, newBackground: Background) :
    CollageCommand() {

    private val oldBackground: Background = oldBackground.copy()
    private val newBackground: Background = newBackground.copy()
    private val gson = Gson()

    override fun doo(collage: Collage) {
        collage.background = newBackground.copy()
    }

    override fun undo(collage: Collage) {
        collage.background = oldBackground.copy()
    }

    override fun isAbleToMerge(otherCommand: CollageCommand): Boolean =
        otherCommand is CollageUpdateBackgroundCommand

    /**
     * Keeps this command's old background and takes the other command's new one, so merging A→B
     * with B→C gives A→C and a single undo returns to A. The cast throws for any other command
     * type, so isAbleToMerge must be true first.
     */
    override fun merge(otherCommand: CollageCommand): CollageCommand {
        otherCommand as CollageUpdateBackgroundCommand
        return CollageUpdateBackgroundCommand(oldBackground, otherCommand.newBackground)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", this.javaClass.name)
        writer.writeString(PROPERTY_BEFORE, gson.toJson(oldBackground))
        writer.writeString(PROPERTY_AFTER, gson.toJson(newBackground))
    }

    companion object {

        private const val PROPERTY_BEFORE = "before"
        private const val PROPERTY_AFTER = "after"

        /**
         * Reads the same two keys that scribe wrote; the constructor then copies both parsed
         * backgrounds again.
         */
        fun restoreFrom(reader: PropertyReader): CollageUpdateBackgroundCommand {
            val gson = Gson()
            val before = gson.fromJson(reader.readString(PROPERTY_BEFORE), Background::class.java)
            val after = gson.fromJson(reader.readString(PROPERTY_AFTER), Background::class.java)
            return CollageUpdateBackgroundCommand(before, after)
        }
    }
}
