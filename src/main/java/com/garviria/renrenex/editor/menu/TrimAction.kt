/*
 * Singleton named action "trim"; VideoScrapMenu opens a TrimVideoPicker for it.
 */
package com.garviria.renrenex.editor.menu

object TrimAction : NamedMenuAction("trim")
