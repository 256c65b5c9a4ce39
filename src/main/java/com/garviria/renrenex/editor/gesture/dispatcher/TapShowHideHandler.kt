/*
 * Reacts to a tap by selecting the tapped shape and its matching scrap widgets, then setting
 * SHOW_AND_HIDE on the selected widgets and NONE on every other widget of the collage provider.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ShapeManipulation
import com.garviria.renrenex.editor.widget.Widget
import com.garviria.renrenex.editor.widget.WidgetState
import com.garviria.renrenex.touch.Multitap

internal class TapShowHideHandler(private val drasaLorWidget: DrasaLorWidget) : (Multitap) -> Any {

    override fun invoke(multiTap: Multitap) = handleTap(multiTap)

    private fun handleTap(tap: Multitap) {
        val selectedWidgets = ArrayList<Any>()
        // An empty tap list and a touch with no targets both give null, and the early return then
        // leaves every widget state unchanged.
        val target = tap.taps.firstOrNull()?.touch?.targets?.firstOrNull()
        if (target == null) return

        when (target) {
            is ShapeManipulation ->
                (target.findSameScrapWidgets(drasaLorWidget.collageProvider))
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        selectedWidgets.add(target)
                        selectedWidgets.addAll(it.filterIsInstance<Widget>())
                    }
        }

        // Only the selected widgets get the show-and-hide state; every other widget is reset.
        drasaLorWidget.collageProvider.scrapWidgets.forEach { scrap ->
            if (scrap is Widget) {
                // For example, selected = [target, A] and scrapWidgets = [target, A, C] give
                // SHOW_AND_HIDE to target and A and NONE to C; a target that is not a
                // ShapeManipulation, or an empty match list, leaves every widget NONE.
                val state = if (selectedWidgets.contains(scrap)) WidgetState.SHOW_AND_HIDE else WidgetState.NONE
                scrap.state.accept(state)
            }
        }
    }
}
