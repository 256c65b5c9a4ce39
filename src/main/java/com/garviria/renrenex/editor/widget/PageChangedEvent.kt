package com.garviria.renrenex.editor.widget

/**
 * The page the editor shows, counted from one, and the number of pages of the project.
 */
data class PageChangedEvent(private val pageNumber: Int, private val pageCount: Int) {
    fun currentIndex(): Int = pageNumber

    fun totalCount(): Int = pageCount
}
