package com.garviria.renrenex.editor.menu

/**
 * The scrap menus (image, video, text, sticker, sketch, slideshow) extend the context menu under
 * this name.
 */
typealias ScrapMenu = ScrapContextMenu
