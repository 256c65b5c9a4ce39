/*
 * Names the four kinds of store bundle content.
 */
package app.store

enum class StoreBundleType {
    STICKERS, BACKGROUNDS, FONTS, MIX;
}
