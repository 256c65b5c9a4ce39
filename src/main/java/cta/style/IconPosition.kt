/*
 * Which side the image goes on, as held in ImageTextData.imagePosition.
 */
package cta.style

enum class IconPosition {
    START,
    END
}
