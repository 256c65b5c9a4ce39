/*
 * Contract for reading and writing the picker's last tab and its per-tab state, with bulk snapshot
 * and restore through PhotoPickerState.
 */
package editor.photopicker

import com.garviria.renrenex.editor.protocol.PhotoPickerState
import com.garviria.renrenex.editor.protocol.PhotoPickerTabState

interface PickerTabStateStore {
    var lastTabTag: String?
    var lastGalleryTabState: PhotoPickerTabState?
    var lastVideoTabState: PhotoPickerTabState?

    fun getState(): PhotoPickerState

    fun restoreState(state: PhotoPickerState)
}
