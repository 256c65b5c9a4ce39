/*
 * Holds a slideshow's settings as Gson-mapped data. It derives the total running time from the
 * asset count and interval. It maps aspect ratios onto canvas presets and strings onto enum
 * values, falling back to defaults when nothing matches.
 */
package slideshow

import com.garviria.common.MediaTime
import com.garviria.renrenex.model.CanvasSize
import com.google.gson.annotations.SerializedName

data class SlideshowConfiguration(
    @SerializedName("assets") val assets: List<SlideshowAsset>,
    @SerializedName("content_mode") val contentMode: ContentMode = ContentMode.AspectFill,
    @SerializedName("interval") val interval: Float = 1.2f,
    @SerializedName("transition") val transitionEffect: TransitionEffect = DEFAULT_TRANSITION,
    @SerializedName("ratio") val aspectRatio: Float = DEFAULT_ASPECT_RATIO,
) {
    /**
     * Total duration: every asset is shown for [interval], with 0.3 seconds between two assets.
     */
    val duration: MediaTime
        get() {
            // An empty list returns zero here; otherwise the gap count below would be -1.
            if (assets.isEmpty()) return MediaTime.Second(0f)
            // Number of gaps between assets.
            val assetsCount = assets.size - 1
            val baseInterval = MediaTime.Second(interval)
            // Three assets at 1.2 s give (1.2+0.3)*2+1.2 = 4.2 s; one asset gives 1.2 s.
            return (baseInterval + MediaTime.Second(0.3f)) * assetsCount + baseInterval
        }

    /**
     * Whether this configuration has any assets; the default configuration has none.
     */
    fun hasAssets() = assets.isNotEmpty()

    companion object {
        val DEFAULT_TRANSITION = TransitionEffect.Fade
        val DEFAULT_ASPECT_RATIO = CanvasSize.SquareSize.aspectRatio
        val DEFAULT_RATIO_PRESET = CanvasSize.SquareSize

        fun presetForRatio(aspectRatio: Float): CanvasSize {
            // The first preset in list order that matches wins; an unmatched ratio gives the
            // square preset.
            return RATIO_PRESETS.firstOrNull { it.matchesRatio(aspectRatio) } ?: DEFAULT_RATIO_PRESET
        }

        // This must stay below DEFAULT_TRANSITION and DEFAULT_ASPECT_RATIO, which its constructor
        // defaults read during companion initialization.
        val DEFAULT_CONFIGURATION = SlideshowConfiguration(
            assets = listOf()
        )

        // Listed after DEFAULT_RATIO_PRESET, which it contains, so that value is already set.
        val RATIO_PRESETS = listOf(
            DEFAULT_RATIO_PRESET,
            CanvasSize.Size3x4,
            CanvasSize.Size4x3,
            CanvasSize.Size3x2,
            CanvasSize.StorySize,
            CanvasSize.Size2x3,
        )
    }

    enum class ContentMode {
        AspectFill, AspectFit;

        companion object {
            /**
             * Only "aspect_fill" gives AspectFill; null or any other text, including "AspectFill",
             * gives AspectFit.
             */
            fun fromString(stringName: String?): ContentMode = when (stringName) {
                "aspect_fill" -> AspectFill
                else -> AspectFit
            }
        }
    }


    enum class TransitionEffect(val styleName: String) {
        None("none"), Fade("fade"), FilmRoll("film_roll"),
        Blur("blur"), Slide("slide"), Wipe("wipe");

        companion object {
            /**
             * Case-sensitive match on styleName; unknown names give None.
             */
            fun fromString(stringName: String): TransitionEffect =
                values().firstOrNull { it.styleName == stringName }
                    ?: None
        }
    }
}
