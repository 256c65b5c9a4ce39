/*
 * Tells a result whether to update nothing, a given scrap, or a scrap selection.
 */
package com.garviria.renrenex.editor.pickers.external

sealed class UpdateTarget {
    object NoTarget : UpdateTarget()
    class ScrapTarget(val scrapId: String) : UpdateTarget()
    class ScrapSelection(val scrapId: String) : UpdateTarget()
}
