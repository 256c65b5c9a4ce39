/*
 * Adds, replaces or removes one tag on a collage. A null old tag means the tag was added, and a
 * null new tag means it was removed; otherwise putTag writes whichever side is being applied.
 * scribe writes no properties.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.TagModel

class CollageUpdateTagCommand(
    private val oldTag: TagModel?,
    private val newTag: TagModel?
) : CollageCommand() {

    override fun doo(collage: Collage) {
        if (newTag == null) {
            collage.tags.remove(oldTag)
        } else {
            TagModel.putTag(collage.tags, newTag)
        }
    }

    override fun undo(collage: Collage) {
        if (oldTag == null) {
            collage.tags.remove(newTag)
        } else {
            TagModel.putTag(collage.tags, oldTag)
        }
    }

    override fun scribe(writer: PropertyWriter) = Unit
}
