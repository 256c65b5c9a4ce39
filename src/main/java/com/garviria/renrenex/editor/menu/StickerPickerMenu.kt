/*
 * Sticker picker that turns each batch of picked results into scraps, adds them to the collage
 * through one combined command, records that command and then stops. The optional touch point is
 * passed to scrap creation and is the only state it writes out and reads back.
 */
package com.garviria.renrenex.editor.menu

import android.annotation.SuppressLint
import com.garviria.common.CBPointF
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.pickers.external.EditorPicker
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.rxutil.subscribeUntil
import app.scrap2.DefaultScrapFactory

class StickerPickerMenu(
    drasaLorWidget: DrasaLorWidget,
    private val touchPoint: CBPointF?,
) : EditorPicker<Int, List<BundleItem>>(drasaLorWidget), Scribable {
    
    private val collage: Collage = drasaLorWidget.collage
    
    override val editorType = EditorRequest.RequestType.Sticker
    
    /**
     * Initial state is 50 minus the current scrap count, e.g. 12 scraps give 38; it turns negative
     * past 50 scraps.
     */
    override fun createInitialState(): Int = 50 - collage.scraps.size
    
    @SuppressLint("CheckResult")
    override fun onStart() {
        request.result
            .subscribeUntil(stopSignal) { photoResults ->
                val scrapFactory = DefaultScrapFactory()
                
                val composite = ComboCommand()
                val stickers = createScrapsFromPhotos(
                    photoResults.map { ImageInfo(it.sourceUrl(), it.thumbnailUrl(), it.width, it.height) },
                    scrapFactory, drasaLorWidget.collage, touchPoint
                )
                stickers.forEach { scrap ->
                    composite.addCommand(CollageAddScrapCommand(scrap))
                }
                
                // All add commands sit in one ComboCommand, which is run on the collage before
                // being passed to applyCommand.
                composite.doo(collage)
                applyCommand(composite)
                stop()
            }
        
        // Completion of the request stops the picker even if no result came; both subscriptions
        // end at stopSignal.
        val cancel = request.completion
        
        cancel
            .subscribeUntil(stopSignal) { stop() }
    }
    
    override fun scribe(writer: PropertyWriter) {
        // Coordinates are written only when a touch point exists; fromReader rebuilds it only when
        // both are present, otherwise null.
        touchPoint?.let {
            writer.writeFloat("x", it.x)
            writer.writeFloat("y", it.y)
        }
    }
    
    companion object {
        fun fromReader(reader: PropertyReader, drasaLorWidget: DrasaLorWidget): StickerPickerMenu {
            val x = reader.readFloat("x")
            val y = reader.readFloat("y")
            
            val point = if (x != null && y != null) {
                CBPointF(x, y)
            } else {
                null
            }
            return StickerPickerMenu(drasaLorWidget, point)
        }
    }
}
