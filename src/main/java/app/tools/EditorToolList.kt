/*
 * Supplies the canvas sizes the editor offers. The list is built once at construction from the
 * screen size and the default locale's language.
 */
package app.tools

import android.content.Context
import app.util.addOrInsert
import com.garviria.common.CBSize
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.ScreenUtils
import java.util.Locale

class EditorToolList(context: Context) : ToolProvider {
    override val tools: List<CanvasSize> = buildTools(ScreenUtils.getScreenSize(context)!!)

    private fun buildTools(screenSize: CBSize): List<CanvasSize> {
        // Read only once, so a later locale change does not alter tools.
        val language = Locale.getDefault().language
        return mutableListOf<CanvasSize>().apply {
            add(CanvasSize.SquareSize)
            add(CanvasSize.Size2x3)
            add(CanvasSize.StorySize)
            add(CanvasSize.PortraitSize())
            add(CanvasSize.Size7x5)
            // Wallpaper ratio is width over height; a 1080x2400 screen gives 0.45.
            add(CanvasSize.WallpaperSize(screenSize.width.toFloat() / screenSize.height.toFloat()))
            add(CanvasSize.Size4x6)
            add(CanvasSize.Size5x7)
            add(CanvasSize.Size8x10)
            add(CanvasSize.Size9x16)
            add(CanvasSize.Size3x4)
            add(CanvasSize.Size4x3)
            add(CanvasSize.Size3x2)
            add(CanvasSize.Size16x9)
            if (language == "ja") {
                // Japanese locales get Size100x148 at position 3, the slot PortraitSize holds at
                // that point.
                addOrInsert(3, CanvasSize.Size100x148)
            }
        }
    }
}
