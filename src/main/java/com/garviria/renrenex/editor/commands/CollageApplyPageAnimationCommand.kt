/*
 * Undoable collage command that swaps two nullable animation settings together: doo assigns the
 * new page and default animations, and undo assigns the old ones. scribe writes only the non-null
 * values as JSON, and restoreFrom treats every key as optional, so a null value comes back as
 * null.
 */
package com.garviria.renrenex.editor.commands

import app.animation.PageAnimationModel
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

/**
 * Any of the four may be null, and a null is assigned as is on doo or undo.
 */
class CollageApplyPageAnimationCommand(
    private val oldPageAnimation: PageAnimationModel?,
    private val oldDefaultPageAnimation: PageAnimationModel?,
    private val newPageAnimation: PageAnimationModel?,
    private val newDefaultPageAnimation: PageAnimationModel?
) : CollageCommand() {

    /**
     * The default page animation goes into collage.animation; both fields always change as a pair.
     */
    override fun doo(collage: Collage) {
        collage.pageAnimation = this.newPageAnimation
        collage.animation = this.newDefaultPageAnimation
    }

    /**
     * Undo restores exactly the captured old pair, including nulls, so the caller has to read both
     * values before the change is applied.
     */
    override fun undo(collage: Collage) {
        collage.pageAnimation = this.oldPageAnimation
        collage.animation = this.oldDefaultPageAnimation
    }

    override fun scribe(writer: PropertyWriter) {
        writer.apply {
            writeString("CommandClassName", CollageApplyPageAnimationCommand::class.java.name)
            // A null value writes no key: clearing a page animation that was set writes "before"
            // but no "after", and restore then yields a null new value.
            this@CollageApplyPageAnimationCommand.oldPageAnimation?.let {
                writeString(Property.BEFORE_PAGE_ANIMATION, cbModelTranslator.toJson(it))
            }
            this@CollageApplyPageAnimationCommand.oldDefaultPageAnimation?.let {
                writeString(Property.BEFORE_DEFAULT_PAGE_ANIMATION, cbModelTranslator.toJson(it))
            }
            this@CollageApplyPageAnimationCommand.newPageAnimation?.let {
                writeString(Property.AFTER_PAGE_ANIMATION, cbModelTranslator.toJson(it))
            }
            this@CollageApplyPageAnimationCommand.newDefaultPageAnimation?.let {
                writeString(Property.AFTER_DEFAULT_PAGE_ANIMATION, cbModelTranslator.toJson(it))
            }
        }
    }

    /**
     * Previously scribed commands are read back by these exact keys.
     */
    private object Property {
        const val BEFORE_PAGE_ANIMATION = "before"
        const val BEFORE_DEFAULT_PAGE_ANIMATION = "before_default"
        const val AFTER_PAGE_ANIMATION = "after"
        const val AFTER_DEFAULT_PAGE_ANIMATION = "after_default"
    }

    companion object {
        fun restoreFrom(reader: PropertyReader): CollageApplyPageAnimationCommand {
            val beforePageAnimationStr = reader.readString(Property.BEFORE_PAGE_ANIMATION)
            val beforeDefaultPageAnimationStr = reader.readString(Property.BEFORE_DEFAULT_PAGE_ANIMATION)

            val afterPageAnimationStr = reader.readString(Property.AFTER_PAGE_ANIMATION)
            val afterDefaultPageAnimationStr = reader.readString(Property.AFTER_DEFAULT_PAGE_ANIMATION)

            // ?.let parses only keys that were present; each absent one stays null.
            val beforePageAnimation = beforePageAnimationStr?.let { cbModelTranslator.fromJson(it, PageAnimationModel::class.java) }
            val beforeDefaultPageAnimation = beforeDefaultPageAnimationStr?.let { cbModelTranslator.fromJson(it, PageAnimationModel::class.java) }

            val afterPageAnimation = afterPageAnimationStr?.let { cbModelTranslator.fromJson(it, PageAnimationModel::class.java) }
            val afterDefaultPageAnimation = afterDefaultPageAnimationStr?.let { cbModelTranslator.fromJson(it, PageAnimationModel::class.java) }

            // Named arguments map each before value to old and each after value to new.
            return CollageApplyPageAnimationCommand(
                oldPageAnimation = beforePageAnimation,
                oldDefaultPageAnimation = beforeDefaultPageAnimation,
                newPageAnimation = afterPageAnimation,
                newDefaultPageAnimation = afterDefaultPageAnimation
            )
        }

    }
}
