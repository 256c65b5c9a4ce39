/*
 * Picker that works on one image scrap. On start it builds its request from the collage id and
 * that scrap, and it stops itself as soon as the request emits a result or completes. It is saved
 * by writing only the scrap's id, and fromReader rebuilds it by looking that id up among the
 * collage's scrap widgets.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.util.rxutil.subscribeUntil

class InnerPickerActions (
    drasaLorWidget: DrasaLorWidget,
    private val scrapWidget: ImageScrapWidget)
    : EditorPicker<ImageScrapContext, ImageUriHolder>(drasaLorWidget), Scribable {

    companion object {
        /**
         * Returns null when the id is missing or when no scrap widget in the collage has it. The
         * cast throws if the matching widget is not an ImageScrapWidget.
         */
        fun fromReader(reader: PropertyReader, drasaLorWidget: DrasaLorWidget): InnerPickerActions? {
            val scrapId = reader.readString("scrapId") ?: return null
            val scrapWidget = drasaLorWidget.collageProvider.scrapWidgets.find { it.scrapId == scrapId }
                ?: return null
            return InnerPickerActions(drasaLorWidget, scrapWidget as ImageScrapWidget)
        }
    }

    override val editorType = EditorRequest.RequestType.ImageGrabAndMove

    override fun onStart() {
        request.result.subscribeUntil(stopSignal) {
            stop()
        }
        request.completion.subscribeUntil(stopSignal) {
            stop()
        }
    }

    override fun createInitialState(): ImageScrapContext {
        return ImageScrapContext(
            drasaLorWidget.collage.id,
            scrapWidget.scrap)
    }

    override fun scribe(writer: PropertyWriter) {
        writer.writeString("scrapId", scrapWidget.scrapId)
    }
}
