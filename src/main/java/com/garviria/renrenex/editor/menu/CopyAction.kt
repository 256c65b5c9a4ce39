/*
 * A single shared menu action named "copy" that also carries the MarkerAction type; the scrap
 * menus compare against it by equality.
 */
package com.garviria.renrenex.editor.menu

object CopyAction : NamedMenuAction("copy"), MarkerAction
