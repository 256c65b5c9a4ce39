/*
 * Which media preview the slideshow editor shows: photo selection or photo list.
 */
package app.slideshow

enum class MediaPreviewState {
    SelectPhoto,
    PhotoList,
}
