package com.garviria.renrenex.editor.widget

/**
 * A scrap widget that stickers can be pinned to (see [ScrapWidgetContract]).
 */
typealias IStratumWidget = ScrapWidgetContract
