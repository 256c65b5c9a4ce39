/*
 * Immutable summary of the page count, current page index and edit status.
 */
package app.drasalor

data class MultiPageResult(
    val totalPageCount: Int,
    val currentPageIndex: Int,
    val isEdited: Boolean,
)
