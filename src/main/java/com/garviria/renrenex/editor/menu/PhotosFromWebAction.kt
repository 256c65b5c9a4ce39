package com.garviria.renrenex.editor.menu

/**
 * Singleton menu item. Menus match it by equality against this one instance.
 */
object PhotosFromWebAction : MenuItem2("Photos From Web"), MarkerAction
