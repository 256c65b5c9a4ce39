package animation.preset

/**
 * The page animation presets the animation picker offers, in picker order. None clears the page
 * animation and Suggested stands for the collage's default; the others build a page animation
 * through toPageAnimation (PresetAnimations.kt). The id is the page animation's identifier.
 */
enum class Animation2(val id: String) {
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
}
