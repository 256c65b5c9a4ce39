/*
 * Single shared menu action labelled "bring to front", matched by identity.
 */
package com.garviria.renrenex.editor.menu

object BringToFrontMenuItem : NamedMenuAction("bring to front")
