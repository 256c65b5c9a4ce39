/*
 * Actions available on the slideshow editor's bottom bar.
 */
package app.slideshow

enum class BottomBarAction {
    Delete,
    PickerTab,
}
