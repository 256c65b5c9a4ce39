/*
 * Immutable slideshow editor UI state; DEFAULT starts on photo selection with the picker-tab bar
 * and no tab open.
 */
package app.slideshow

data class SlideshowEditorState(
    val mediaPreviewState: MediaPreviewState,
    val bottomBar: BottomBarAction,
    val pickerTabState: PickerTabState,
) {
    companion object {
        val DEFAULT = SlideshowEditorState(MediaPreviewState.SelectPhoto, BottomBarAction.PickerTab, PickerTabState.None)
    }
}
