/*
 * Single shared menu action labelled "clip", matched by identity.
 */
package com.garviria.renrenex.editor.menu

object ClipMenuItem : NamedMenuAction("clip")
