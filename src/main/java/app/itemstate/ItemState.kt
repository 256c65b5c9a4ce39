/*
 * Describes an item's display state; canShow needs it not loading, visible, and progress not
 * exactly zero.
 */
package app.itemstate

interface ItemState {
    val isSelected: Boolean
    val isVisible: Boolean
    val progress: Float
    val isLoading: Boolean
    val title: String

    fun canShow(): Boolean {
        return !isLoading && progress != 0f && isVisible
    }
}
