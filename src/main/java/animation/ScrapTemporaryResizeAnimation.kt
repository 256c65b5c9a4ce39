package animation

/**
 * The temporary resize (a bump to another scale and back) under the name that the editor's
 * executors, the sticker widget and the scrap animators use.
 */
typealias ScrapTemporaryResizeAnimation = ScrapTemporaryResizeWithZIndexChangeAnimation
