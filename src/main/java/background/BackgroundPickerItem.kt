/*
 * Pairs a collage Background with its thumbnail URI and bundle id for the background picker, with
 * a factory for solid color entries.
 */
package background

import androidx.annotation.ColorInt
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.model.collage.Background
import ui.color.colorOf

data class BackgroundPickerItem(
    val background: Background,
    val thumbnailUri: String,
    val bundleId: String
) {
    fun hasBackground(): Boolean {
        return background.color != null
    }

    companion object {

        /**
         * Builds a picker entry whose thumbnail URI is a color scheme plus the color's hex form,
         * with an empty bundle id.
         */
        fun fromColor(@ColorInt color: Int): BackgroundPickerItem {
            val uri = "color://#" + color.colorOf().toHexString()
            return BackgroundPickerItem(
                background = Background.fromColor(color, CollageModelSettings.defaultBackground),
                thumbnailUri = uri,
                bundleId = ""
            )
        }
    }
}
