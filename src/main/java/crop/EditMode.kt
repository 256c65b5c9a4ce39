/*
 * Enumerates the editor modes: default, crop, effect and style transfer.
 */
package crop

enum class EditMode {
    DEFAULT,
    CROP,
    EFFECT,
    STYLE_TRANSFER
}
