/*
 * Builds the background option list from the raw JSON resource text_picker_options, reusing
 * TextOptionSource's companion parsers for the "bgTexture" and "bgColor" arrays. Single.create
 * defers the read, so every subscription reads and parses the file again.
 */
package textpicker.options

import android.content.res.Resources
import com.garviria.renrenex.textpicker.R
import com.garviria.util.readRawResourceText
import io.reactivex.Single
import io.reactivex.SingleEmitter
import option.EmptyOption
import option.Option
import option.OptionProvider
import org.json.JSONObject

class BackgroundOptionSource(private val resources: Resources) : OptionProvider {

  override fun loadOptions(): Single<List<Option>> =
    Single.create { subscribeBackgrounds(it) }

  private fun subscribeBackgrounds(emitter: SingleEmitter<List<Option>>) {
    val backgroundOptions = loadBackgroundOptions()
    emitter.onSuccess(backgroundOptions)
  }

  private fun loadBackgroundOptions(): List<Option> {
    val backgroundOptions = mutableListOf<Option>()
    val backgroundJson = resources.readRawResourceText(R.raw.text_picker_options)
    val backgroundObj = JSONObject(backgroundJson)

    // with(TextOptionSource) brings the companion's JSONArray extensions into scope; getJSONArray
    // throws on a missing key, which Single.create delivers as onError.
    val bgTextureOptions = with(TextOptionSource) { backgroundObj.getJSONArray("bgTexture").parseTextures() }
    val bgColorOptions = with(TextOptionSource) { backgroundObj.getJSONArray("bgColor").parseColors() }
    // EmptyOption always comes first, followed by textures and then colors.
    backgroundOptions.add(EmptyOption())
    backgroundOptions.addAll(bgTextureOptions)
    backgroundOptions.addAll(bgColorOptions)

    return backgroundOptions
  }
}
