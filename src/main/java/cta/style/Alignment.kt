/*
 * Two alignment choices, one of which ImageTextData holds as its packedPosition.
 */
package cta.style

enum class Alignment {
    CENTER,
    EDGE
}
