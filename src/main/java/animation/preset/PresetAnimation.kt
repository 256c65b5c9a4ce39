package animation.preset

import com.garviria.renrenex.google_beta.R

/**
 * The page animation presets the animation picker offers, in picker order. None clears the page
 * animation and Suggested stands for the collage's default; the others build a page animation
 * through toPageAnimation (PresetAnimations.kt). The id is the page animation's identifier.
 */
enum class PresetAnimation(val id: String) {
    None("none"),
    Suggested("suggested"),
    Fade("fade"),
    Scrapbook("scrapbook"),
    Rise("rise"),
    Pop("pop"),
    Drop("drop"),
    Slide("slide"),
    Float("float"),
    Rotate("rotate"),
    Neon("neon"),
    Spread("spread"),
    Wiggle("wiggle"),
    FlyIn("fly_in");

    val identifier: String get() = id

    /** The type a collage saved before page animations names this preset by: its id. */
    fun legacyType(): String = id

    /** The picker row's icon. */
    val imageRes: Int get() = R.drawable.icon_animation_preset

    /** The picker row's title. */
    val titleRes: Int
        get() = when (this) {
            None -> R.string.animation_none
            Suggested -> R.string.animation_suggested
            Fade -> R.string.animation_fade
            Scrapbook -> R.string.animation_scrapbook
            Rise -> R.string.animation_rise
            Pop -> R.string.animation_pop
            Drop -> R.string.animation_drop
            Slide -> R.string.animation_slide
            Float -> R.string.animation_float
            Rotate -> R.string.animation_rotate
            Neon -> R.string.animation_neon
            Spread -> R.string.animation_spread
            Wiggle -> R.string.animation_wiggle
            FlyIn -> R.string.animation_fly_in
        }
}
