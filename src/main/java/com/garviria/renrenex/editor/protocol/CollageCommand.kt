/*
 * Base for collage edits. Each command records when it was made, can apply and revert itself on a
 * collage, may merge with a later command, and must write itself out through scribe.
 */
package com.garviria.renrenex.editor.protocol

import androidx.annotation.Keep
import collage.Timestamped
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.translator.JsonConverter
import com.garviria.util.ServiceLocator
import com.garviria.util.TimeUtil

/**
 * Base class of collage manipulating command.
 *
 * Enforces its subclasses to implement a "scribe" function.
 */
@Keep
abstract class CollageCommand : Timestamped, Scribable {
    override var createdTime : Long = TimeUtil.currentMillis
    /**
     * Starts equal to createdTime as read at construction.
     */
    var coveredTime : Long = createdTime

    /**
     * By default a command refuses merging and leaves the collage untouched. ComboCommand asks
     * each command it already holds whether it can merge the new one, then calls merge on that
     * existing command.
     */
    open fun isAbleToMerge(otherCommand : CollageCommand): Boolean {
        return false
    }

    open fun merge(otherCommand: CollageCommand): CollageCommand {
        return this
    }

    open fun doo(collage: Collage) {}

    open fun undo(collage: Collage) {}

    /**
     * ComboCommand drops any command that reports empty when it is inserted.
     */
    open fun empty(): Boolean = false

    abstract override fun scribe(writer: PropertyWriter)

    override fun toString(): String = this.javaClass.simpleName

    companion object {
        const val TAG = "CollageCommand"

        const val COMMAND_CLASS_NAME = "CommandClassName"
        const val COMMAND_LIST = "CommandList"

        val cbModelTranslator = ServiceLocator.get(JsonConverter::class.java)
    }
}
