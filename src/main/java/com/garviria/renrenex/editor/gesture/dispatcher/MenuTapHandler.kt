/*
 * When a panel button is tapped, adds a scrap to the editor from the copy-paste state's stored
 * widget, placed at its stored point.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.menu.MenuScrapActions
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.touch.Multitap

/**
 * Handle when user taps panel button
 *
 * adds a scrap from the copy-paste state's widget at its point
 */
internal class MenuTapHandler(private val widget: DrasaLorWidget) : (Multitap) -> Unit {
    override operator fun invoke(it: Multitap) {
        openMenu(it)
    }

    private fun openMenu(multitap: Multitap) {
        val copyPaste = widget.copyPaste

        // Both the point and the widget must be set; if either is null, nothing is added.
        val point = copyPaste.pointState.value.value ?: return
        val scrapWidget = copyPaste.widgetState.value.value ?: return
        val optionsTranslationHelper = widget

        // The new scrap is tagged as a tap gesture.
        MenuScrapActions.addScrapFromWidget(
            drasaLorWidget = optionsTranslationHelper,
            scrapWidget = scrapWidget,
            touchPosition = point,
            gesture = GestureType.TAP.label
        )
    }
}
