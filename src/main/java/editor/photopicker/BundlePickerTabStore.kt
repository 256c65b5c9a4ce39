/*
 * Keeps photo picker tab state in an Android Bundle through property delegates, so every read or
 * write of a property goes to its own fixed Bundle key. getState copies the five current values
 * into a PhotoPickerState, and restoreState writes such an object back, so state can move between
 * the Bundle and that model.
 */
package editor.photopicker

import android.os.Bundle
import app.extras.BundleProvider
import app.extras.bundleParcelable
import app.extras.bundleString
import com.garviria.renrenex.editor.protocol.PhotoPickerState
import com.garviria.renrenex.editor.protocol.PhotoPickerTabState

class BundlePickerTabStore(
    override val bundle: Bundle
) : BundleProvider, PickerTabStateStore {

    override var lastTabTag: String? by bundleString(
        "last_tab_tag"
    )

    override var lastGalleryTabState: PhotoPickerTabState? by bundleParcelable(
        "last_gallery_tab_state"
    )

    override var lastVideoTabState: PhotoPickerTabState? by bundleParcelable(
        "last_video_tab_state"
    )

    /**
     * This property and the next are not part of PickerTabStateStore, yet getState and
     * restoreState still carry them.
     */
    var lastFacebookTabState: PhotoPickerTabState? by bundleParcelable(
        "last_facebook_tab_state"
    )

    var lastGoogleTabState: PhotoPickerTabState? by bundleParcelable(
        "last_google_tab_state"
    )

    override fun getState(): PhotoPickerState {
        return PhotoPickerState(
            lastTabTag,
            lastGalleryTabState,
            lastVideoTabState,
            lastFacebookTabState,
            lastGoogleTabState
        )
    }

    override fun restoreState(state: PhotoPickerState) {
        // Each field is assigned straight from state, nulls included, so all five stored values
        // are replaced together.
        lastTabTag = state.lastTabTag
        lastGalleryTabState = state.lastGalleryTabState
        lastVideoTabState = state.lastVideoTabState
        lastFacebookTabState = state.lastFacebookTabState
        lastGoogleTabState = state.lastGoogleTabState
    }

}
