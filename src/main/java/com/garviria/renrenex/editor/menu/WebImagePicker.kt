/*
 * Waits for a web image request result, builds photo scraps from the returned image sources using
 * a keyword-tagged factory, and adds all of them as one ComboCommand before stopping. The initial
 * state is the number of scraps still allowed under 50. scribe and restore save the optional touch
 * point as x/y floats, and restore rebuilds the picker through the manipulator factory.
 */
package com.garviria.renrenex.editor.menu

import android.annotation.SuppressLint
import com.garviria.common.CBPointF
import com.garviria.renrenex.common.model.ImageSource
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.pickers.external.EditorPicker
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.rxutil.subscribeUntil
import app.scrap2.TaggedPhotoScrapFactory

class WebImagePicker(drasaLorWidget: DrasaLorWidget,
                     private val factory: TaggedPhotoScrapFactory,
                     private val touchPoint: CBPointF?)
  : EditorPicker<Int, Pair<String, List<ImageSource>>>(drasaLorWidget), Scribable
{
  // The remaining room under 50 scraps: 47 scraps give 3, and 52 give -2.
  override fun createInitialState(): Int = 50 - collage.scraps.size

  override val editorType = EditorRequest.RequestType.WebImage

  private val collage = drasaLorWidget.collage

  @SuppressLint("CheckResult")
  override fun onStart() {
    request.result.subscribeUntil(stopSignal) { taggedResults ->
      factory.setKeyword(taggedResults.first)
      val imageSources = taggedResults.second

      // All new scraps go into one ComboCommand, so they are run on the collage and then applied
      // together.
      val combo = ComboCommand()
      for (sc in createScrapsFromPhotos(
        imageSources,
        factory,
        drasaLorWidget.collage,
        touchPoint
      )) {
        val cmd = CollageAddScrapCommand(sc)
        combo.add(cmd)
      }
      combo.doo(collage)
      applyCommand(combo)
      // The reported count is the number of image sources returned, sent as text.
      drasaLorWidget.eventSender
        .addScrap(
          ScrapType.PHOTO.typeName,
          imageSources.size.toString(),
          "web picker"
        )

      // One result is enough; the picker stops after applying it.
      stop()
    }

    // Completion with no result also stops the picker.
    request.completion.subscribeUntil(stopSignal) { stop() }
  }

  companion object {
    /**
     * A point is rebuilt only when both x and y are present; if only x was read, the point is
     * null.
     */
    fun restore(reader: PropertyReader,
                manipulatorProvider: ManipulatorFactory): WebImagePicker {
      val x = reader.readFloat("x")
      val y = reader.readFloat("y")
      val point = if (x != null && y != null) CBPointF(x, y) else null
      return manipulatorProvider.createImagePicker(point)
    }
  }

  // A null touchPoint writes nothing, so restore later gets a null point.
  override fun scribe(writer: PropertyWriter) {
    touchPoint?.let {
      writer.writeFloat("x", it.x)
      writer.writeFloat("y", it.y)
    }
  }

}
