/*
 * Lists three ways an image can be sized: Fit, Fill or None.
 */
package app.anchor

enum class ImageFitMode {
    Fit,
    Fill,
    None,
}
