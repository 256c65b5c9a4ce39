/*
 * Records a change to whether a collage comes from a template, together with its parent collage
 * id, and applies the old or new pair on undo or doo. Instances come only from create, which
 * rejects any side whose template flag is true while its id is null or empty, or from restoreFrom,
 * which runs no such check. scribe omits null ids, and restoreFrom treats missing flags as false.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.debug.logWarning
import com.garviria.util.isNotNullOrEmpty

class CollageUpdateTemplateCommand private constructor(
    private val oldIsFromTemplate: Boolean,
    private val oldParentCollageId: String?,
    private val newIsFromTemplate: Boolean,
    private val newParentCollageId: String?
) : CollageCommand() {

    override fun doo(collage: Collage) {
        collage.fromTemplate = newIsFromTemplate
        collage.title = newParentCollageId
    }

    override fun undo(collage: Collage) {
        collage.fromTemplate = oldIsFromTemplate
        collage.title = oldParentCollageId
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", this.javaClass.name)
        writer.writeBoolean(PROPERTY_OLD_IS_FROM_TEMPLATE, oldIsFromTemplate)
        // Null ids are not written, so their keys are absent from the output.
        oldParentCollageId?.let { writer.writeString(PROPERTY_OLD_PARENT_COLLAGE_ID, it) }
        writer.writeBoolean(PROPERTY_IS_FROM_TEMPLATE, newIsFromTemplate)
        newParentCollageId?.let { writer.writeString(PROPERTY_PARENT_COLLAGE_ID, it) }
    }

    companion object {

        private const val PROPERTY_OLD_IS_FROM_TEMPLATE = "oldIsFromTemplate"
        private const val PROPERTY_IS_FROM_TEMPLATE = "IsFromTemplate"
        private const val PROPERTY_OLD_PARENT_COLLAGE_ID = "oldParentCollageId"
        private const val PROPERTY_PARENT_COLLAGE_ID = "parentCollageId"

        /**
         * A side is valid when its flag is false, or when its flag is true and its id is
         * non-empty. For example, (true, null, false, null) fails on the old side and logs a
         * warning that shows all four values.
         */
        private fun isValid(
            oldIsFromTemplate: Boolean,
            oldParentCollageId: String?,
            newIsFromTemplate: Boolean,
            newParentCollageId: String?
        ): Boolean {
            val validOld = if (oldIsFromTemplate) oldParentCollageId.isNotNullOrEmpty() else true
            val validNew = if (newIsFromTemplate) newParentCollageId.isNotNullOrEmpty() else true
            return (validOld && validNew).also {
                if (!it) {
                    logWarning("CollageUpdateTemplateCommand: Invalid command ($oldIsFromTemplate, $oldParentCollageId, $newIsFromTemplate, $newParentCollageId)")
                }
            }
        }

        /**
         * Returns null instead of a command when isValid fails, so callers must handle the case
         * where no command is produced.
         */
        fun create(
            oldIsFromTemplate: Boolean,
            oldParentCollageId: String?,
            newIsFromTemplate: Boolean,
            newParentCollageId: String?
        ): CollageCommand? {
            val valid = isValid(oldIsFromTemplate, oldParentCollageId, newIsFromTemplate, newParentCollageId)
            return if (valid) {
                CollageUpdateTemplateCommand(
                    oldIsFromTemplate, oldParentCollageId, newIsFromTemplate, newParentCollageId
                )
            } else null
        }

        fun restoreFrom(reader: PropertyReader): CollageUpdateTemplateCommand {
            // A missing flag falls back to false, while ids are taken as readString returns them,
            // and no validity check runs here.
            val oldIsFromTemplate = reader.readBoolean(PROPERTY_OLD_IS_FROM_TEMPLATE) ?: false
            val oldCollageId = reader.readString(PROPERTY_OLD_PARENT_COLLAGE_ID)
            val newIsNewFromTemplate = reader.readBoolean(PROPERTY_IS_FROM_TEMPLATE) ?: false
            val newCollageId = reader.readString(PROPERTY_PARENT_COLLAGE_ID)
            return CollageUpdateTemplateCommand(oldIsFromTemplate, oldCollageId, newIsNewFromTemplate, newCollageId)
        }
    }
}
