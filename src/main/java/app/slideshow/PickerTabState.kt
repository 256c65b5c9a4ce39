/*
 * Picker tab open in the slideshow editor, or None for no tab.
 */
package app.slideshow

enum class PickerTabState {
    None,
    Layout,
    Duration,
    Transition,
}
