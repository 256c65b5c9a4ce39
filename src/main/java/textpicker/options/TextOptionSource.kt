/*
 * Parses text color and texture options from the raw JSON resource text_picker_options and exposes
 * them as a Single. The companion's JSONArray extensions do the per-element work and are shared
 * with BackgroundOptionSource. Entries that fail parsing are dropped, not reported. loadOptions
 * reads the file again on each subscription and returns colors before textures.
 */
package textpicker.options

import android.content.res.Resources
import android.graphics.Color
import app.util.tryOrNull
import com.garviria.renrenex.textpicker.R
import com.garviria.util.readRawResourceText
import io.reactivex.Single
import io.reactivex.SingleEmitter
import option.Option
import option.OptionProvider
import option.PureColorOption
import option.TextureOption
import org.json.JSONArray
import org.json.JSONObject
import ui.color.ArgbColor
import ui.color.colorOf

class TextOptionSource(private val resources: Resources) : OptionProvider {

  companion object {
    /**
     * Accepts a name whose first two characters parse as an Int and that ends in ".jpg":
     * "07_paper.jpg" passes, while "paper.jpg" fails because "pa" gives null.
     */
    private fun isNumberedJpg(pathname: String): Boolean {
      val i = pathname.substring(0, 2).toIntOrNull()
      return i != null && pathname.endsWith(".jpg")
    }

    fun JSONArray.parseColors(): List<Option> =
      0.until(length()).mapNotNull { i ->
        get(i).toString().let {
          // Each element is turned into a string and parsed; whenever tryOrNull yields null,
          // mapNotNull drops that element instead of failing the list.
          tryOrNull {
            val colorInt = Color.parseColor(it)
            val contrastColor = colorInt.colorOf().contrastColor()
            PureColorOption(colorInt, contrastColor)
          }
        }
      }

    fun JSONArray.parseTextures(): List<Option> =
      0.until(length()).mapNotNull { i ->
        val path = get(i).toString()
        // Paths that fail isNumberedJpg are dropped; matching ones get a full image URL and a
        // thumbnail/ URL under the same bundle, both marked as tiling.
        if (isNumberedJpg(path))
          TextureOption(
            url = "bundled:/NeutralTextTexture.bundle/$path",
            thumbnailUrl = "bundled:/NeutralTextTexture.bundle/thumbnail/$path",
            isTile = true
          )
        else null
      }
  }

  override fun loadOptions(): Single<List<Option>> =
      Single.create { subscribeTextOptions(it) }

  private fun subscribeTextOptions(emitter: SingleEmitter<List<Option>>) {
    val textOptions = loadTextOptions()
    emitter.onSuccess(textOptions)
  }

  private fun loadTextOptions(): List<Option> {
    val textOptions = mutableListOf<Option>()
    val backgroundJson = resources.readRawResourceText(R.raw.text_picker_options)

    val backgroundObj = JSONObject(backgroundJson)
    val colorOptions = backgroundObj.getJSONArray("textColor").parseColors()
    val textureOptions = backgroundObj.getJSONArray("textTexture").parseTextures()

    textOptions.addAll(colorOptions)
    textOptions.addAll(textureOptions)

    return textOptions
  }
}
