/*
 * Describes a save progress indicator; empty is one shared hidden, zero-progress instance.
 */
package app.cameraeffect.picker

data class SaveProgressState(val show: Boolean, val progress: Float) {
    companion object {
        val empty: SaveProgressState
            get() = EMPTY
        private val EMPTY = SaveProgressState(false, 0f)
    }
}
