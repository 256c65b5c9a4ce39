package com.garviria.renrenex.editor.widget

interface ScrapWidgetContract : AutoHideable {

    /**
     * Throws ClassCastException if the implementer is not a ScrapWidget.
     */
    fun toScrapWidget(): ScrapWidget = this as ScrapWidget

    val scrapId: String

    // Widgets whose parent widget has the same scrap id as this one.
    fun findSameScrapWidgets(collageWidget: CollageWidgetPresenter): List<ScrapWidget> {
        val sid = toScrapWidget().scrapId
        // Widgets with no parent never match.
        return collageWidget.widgetList.filter { it.parentRef.value?.scrapId == sid }
    }

    fun isLocked(): Boolean
}
