/*
 * Keeps the collage editor's adjustable defaults for borders, doodle brush, canvas ratio and text
 * style as properties delegated to SharedPreferenceProperty under Key strings. Their fallbacks
 * come from a SettingJsonModel, which create parses from an asset with Gson. Fallbacks, including
 * parsed colors, are computed during construction, so a bad color or a missing required JSON field
 * fails there. The companion caches the JSON default background from an instance reached through
 * ServiceLocator.
 */
package com.garviria.renrenex.editor.setting

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.view.WindowManager
import com.garviria.common.CBSize
import com.garviria.util.config.ConfigPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garviria.util.ServiceLocator
import app.extras.PreferencesProvider
import app.extras.SharedPreferenceProperty
import java.io.InputStreamReader

class CollageModelSettings(
        private val context: Context,
        private val settingJsonModel: SettingJsonModel
) : PreferencesProvider {

    var defaultBorderType: String by SharedPreferenceProperty(Key.BORDER_TYPE, settingJsonModel.image.borderType)

    /**
     * The JSON color string goes through parseColor while the instance is built, so an unparseable
     * value makes construction throw IllegalArgumentException.
     */
    var defaultBorderColor: Int by SharedPreferenceProperty(Key.BORDER_COLOR, parseColor(settingJsonModel.image.borderColor))

    /**
     * A JSON null texture URL becomes an empty string because the property is non-null.
     */
    var defaultBorderTextureUrl: String by SharedPreferenceProperty(Key.BORDER_TEXTURE_URL, settingJsonModel.image.borderTextureUrl ?: "")

    var isDefaultHasShadow: Boolean by SharedPreferenceProperty(Key.HAS_SHADOW, settingJsonModel.image.hasShadow)

    /**
     * Unlike the JSON-backed settings, this one and the texture, tab and alignment settings below
     * use fixed literal defaults.
     */
    var hasApplyAll: Boolean by SharedPreferenceProperty(Key.HAS_APPLY_ALL, false)

    var brushColor: Int by SharedPreferenceProperty(Key.LAST_BRUSH_COLOR, parseColor(settingJsonModel.doodle.color))

    var brushSize: Int by SharedPreferenceProperty(Key.LAST_STROKE_WIDTH, settingJsonModel.doodle.size)

    /**
     * Falls back to 0f when the JSON omits lastCanvasRatio.
     */
    var lastCanvasRatio: Float by SharedPreferenceProperty(Key.LAST_CANVAS_RATIO, settingJsonModel.lastCanvasRatio)

    var font: String by SharedPreferenceProperty(Key.FONT, settingJsonModel.text.font)

    /**
     * Kept as text so that an absent tag id can be stored as an empty string, and accessed only
     * through the two functions below.
     */
    private var _selectedFontTagId: String by SharedPreferenceProperty(Key.SELECTED_FONT_TAG_ID, "")

    /**
     * For example, "42" gives 42L, while an empty or non-numeric value gives null.
     */
    fun getFontTagId() = _selectedFontTagId.toLongOrNull()

    fun setFontTagId(tagId: Long?) {
        // A null id is written as an empty string, which getFontTagId reads back as null.
        _selectedFontTagId = "${tagId ?: ""}"
    }

    var textOutlineColor: Int by SharedPreferenceProperty(Key.FONT_TYPE_OUTLINE_COLOR, parseColor(settingJsonModel.text.outlineColor))

    var isTextOutlineEnabled: Boolean by SharedPreferenceProperty(Key.FONT_TYPE_OUTLINE_ENABLED, settingJsonModel.text.outlineEnabled)

    var textColor: Int by SharedPreferenceProperty(Key.FONT_TYPE_COLOR, parseColor(settingJsonModel.text.color))

    var textBgColor: Int by SharedPreferenceProperty(Key.FONT_TYPE_BG_COLOR, parseColor(settingJsonModel.text.backgroundColor))

    var textureColorUrl: String by SharedPreferenceProperty(Key.TEXTURE_COLOR_URL, "")

    var textureBgUrl: String by SharedPreferenceProperty(Key.TEXTURE_BG_URL, "")

    var textPickerTab: String by SharedPreferenceProperty(Key.TEXT_PICKER_TAB, "FONT")

    var textAlignment: String by SharedPreferenceProperty(Key.TEXT_ALIGNMENT, "center")

    fun getDefaultBackground() = settingJsonModel.defaultBackground

    // A color string containing "-" is parsed without its first character and negated.
    private fun parseColor(colorString: String): Int {
        return when (colorString.contains("-")) {
            // Only the first character is dropped, so the minus must lead: "-#000001" parses as
            // 0xFF000001 (-16777215) and returns 16777215.
            true -> colorString.substring(1, colorString.length).run { -Color.parseColor(this) }
            else -> Color.parseColor(colorString)
        }
    }

    /**
     * Recomputed on every access, with the shorter side as width, e.g. a 1920 by 1080 display
     * gives CBSize(1080, 1920).
     */
    private val screenSize: CBSize
        get() {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            // A zero from getSize falls back to the display's own width or height.
            val width = when {
                size.x != 0 -> size.x
                else -> display.width
            }
            val height = when {
                size.y != 0 -> size.y
                else -> display.height
            }
            return when {
                width > height -> CBSize(height, width)
                else -> CBSize(width, height)
            }
        }

    private val screenWidth by lazy { screenSize.width }

    private val screenHeight by lazy { screenSize.height }

    override val preferences: SharedPreferences = ConfigPrefs.getSharedPreferences(context)

    /**
     * These strings are the keys handed to the delegates, so changing one stops the property from
     * seeing values saved under the old key.
     */
    object Key {
        const val LAST_BRUSH_COLOR = "pref_last_brush_color"
        const val LAST_STROKE_WIDTH = "pref_last_stroke_width"
        const val LAST_CANVAS_RATIO = "pref_last_canvas_ratio"
        const val BORDER_TYPE = "BORDER_TYPE"
        const val BORDER_COLOR = "BORDER_COLOR"
        const val BORDER_TEXTURE_URL = "BORDER_TEXTURE_URL"
        const val HAS_SHADOW = "HAS_SHADOW"
        const val FONT = "text_font"
        const val SELECTED_FONT_TAG_ID = "text_font_tag_id"
        const val FONT_TYPE_COLOR = "text_color"
        const val FONT_TYPE_BG_COLOR = "text_background_color"
        const val FONT_TYPE_OUTLINE_COLOR = "text_outline_color"
        const val FONT_TYPE_OUTLINE_ENABLED = "text_outline_enabled"
        const val TEXTURE_COLOR_URL = "texture_color_url"
        const val TEXTURE_BG_URL = "texture_background_url"
        const val TEXT_ALIGNMENT = "text_alignment"
        const val TEXT_PICKER_TAB = "text_picker_tab"
        const val HAS_APPLY_ALL = "HAS_APPLY_ALL"
    }

    companion object {
        /**
         * Throws IOException if the asset is missing; use closes the reader before the instance is
         * built.
         */
        fun create(context: Context, assetPath: String): CollageModelSettings {
            val json = InputStreamReader(context.assets.open(assetPath)).use {
                Gson().fromJson<SettingJsonModel>(it, object : TypeToken<SettingJsonModel>() {}.type)
            }
            return CollageModelSettings(context, json)
        }

        /**
         * Empty means not yet loaded, so a background that is itself empty is fetched again on
         * every access.
         */
        private var cachedDefaultBackground: String = ""
        val defaultBackground: String
            get() {
                // The first access needs a CollageModelSettings obtainable from ServiceLocator.
                if (cachedDefaultBackground.isEmpty()) {
                    cachedDefaultBackground = ServiceLocator
                            .get(CollageModelSettings::class.java)
                            .getDefaultBackground()
                }
                return cachedDefaultBackground
            }
    }
}
