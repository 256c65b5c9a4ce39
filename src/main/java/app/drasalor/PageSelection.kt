/*
 * Records which page is selected, if any, and by what; noSelection pairs a null id with None.
 */
package app.drasalor

class PageSelection(
    val pageId: String?,
    val selectedBy: SelectedBy
) {
    companion object factory {
        val noSelection = PageSelection(pageId = null, SelectedBy.None)
    }
    enum class SelectedBy {
        Preview,
        Thumbnail,
        Default,
        None
    }
}
