/*
 * Classifies pages by page count and playability.
 */
package app.editor

enum class PageType {
    Animated, Still, MultiPage;

    val lowerName get() = toString().lowercase()

    companion object {
        fun of(totalPageCount: Int, isCurrentPlayable: Boolean): PageType =
            when {
                // Checked first, so two pages with a playable current one still give MultiPage.
                totalPageCount > 1 -> MultiPage
                isCurrentPlayable -> Animated
                else -> Still
            }
    }
}
