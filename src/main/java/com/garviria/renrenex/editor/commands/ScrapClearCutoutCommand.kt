/*
 * Records and reverses the removal of an image scrap's cutout, meaning its clipping path, mask
 * URL, stencil and crop. The caller supplies the four values as they were before clearing. doo
 * nulls all four through the shared clearCutout helper, and undo writes the saved values back.
 * scribe and restoreFrom form a pair: each saved value that is non-null is stored as a string
 * under its own key, JSON for the three model types and the raw string for the mask. Keys that
 * were not written leave the field null.
 */
package com.garviria.renrenex.editor.commands

import com.garviria.common.CBCrop
import com.garviria.common.CBStencil
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

internal class ScrapClearCutoutCommand(
        private val scrapId: String,
        private val oldClippingPath: ClippingPathModel?,
        private val oldMask: String?,
        private val oldStencil: CBStencil?,
        private val oldCrop: CBCrop?
) : CollageCommand() {
    override fun doo(collage: Collage) {
        // A missing scrap, or one that is not an ImageScrapModel, makes the command a silent
        // no-op.
        val scrapModel = collage.getScrap(scrapId) as? ImageScrapModel ?: return

        clearCutout(scrapModel)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("CommandClassName", ScrapClearCutoutCommand::class.java.name)
        writer.writeString(KEY_SCRAP_ID, scrapId)
        // A null old value writes no key at all, and restoreFrom's ?.let chains map a null read
        // back to a null field.
        oldClippingPath?.let { writer.writeString(KEY_OLD_CLIPPING_PATH, cbModelTranslator.toJson(it)) }
        oldMask?.let { writer.writeString(KEY_OLD_MASK, it) }
        oldStencil?.let { writer.writeString(KEY_OLD_STENCIL, cbModelTranslator.toJson(it)) }
        oldCrop?.let { writer.writeString(KEY_OLD_CROP, cbModelTranslator.toJson(it)) }
    }

    override fun undo(collage: Collage) {
        val scrapModel = collage.getScrap(scrapId) as? ImageScrapModel ?: return

        scrapModel.clippingPath = oldClippingPath
        scrapModel.maskUrl = oldMask
        scrapModel.stencil = oldStencil
        scrapModel.crop = oldCrop
    }

    companion object {
        const val KEY_SCRAP_ID: String = "scrapId"

        const val KEY_OLD_CLIPPING_PATH: String = "beforeClippingPath"

        const val KEY_OLD_MASK: String = "beforeMask"

        const val KEY_OLD_STENCIL: String = "beforeStencil"

        const val KEY_OLD_CROP: String = "beforeCrop"

        fun restoreFrom(reader: PropertyReader): ScrapClearCutoutCommand {
            // Only the scrap id is required; the !! throws if it was never written.
            val scrapId = reader.readString(KEY_SCRAP_ID)!!

            val clippingPath = reader.readString(KEY_OLD_CLIPPING_PATH)?.let { cbModelTranslator.fromJson(it, ClippingPathModel::class.java) }
            val mask = reader.readString(KEY_OLD_MASK)
            val stencil = reader.readString(KEY_OLD_STENCIL)?.let { cbModelTranslator.fromJson(it, CBStencil::class.java) }
            val crop = reader.readString(KEY_OLD_CROP)?.let { cbModelTranslator.fromJson(it, CBCrop::class.java) }

            return ScrapClearCutoutCommand(scrapId, clippingPath, mask, stencil, crop)
        }

        /**
         * Clear cutout-related properties from [scrapModel].
         */
        fun clearCutout(scrapModel: ImageScrapModel) {
            // All four are set to null with nothing saved here, so whoever builds the command must
            // capture the old values for its constructor before this runs.
            scrapModel.clippingPath = null
            scrapModel.maskUrl = null
            scrapModel.stencil = null
            scrapModel.crop = null
        }
    }
}
