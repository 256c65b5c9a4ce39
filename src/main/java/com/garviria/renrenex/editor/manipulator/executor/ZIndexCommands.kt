/*
 * Computes a z-index command that places a scrap above all other scraps, ignoring scraps stuck to
 * it so the caller can stack them afterwards.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.ScrapUpdateZIndexCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget

fun createZIndexCommand(editorWidget: DrasaLorWidget,
                        scrapWidget: ScrapWidget): ScrapUpdateZIndexCommand {
    val z = scrapWidget.scrap.z
    // Examples with scrap z 4: highest other z 9 gives 10, highest 3 keeps 4, no other scraps
    // keeps 4.
    val maxZ = editorWidget.collage.scraps
        .filter { it.id != scrapWidget.scrapId }
        .filter { it.stickTo != scrapWidget.scrapId }
        .maxByOrNull { it.z }?.z
        ?.let { if (it > z) it + 1 else z }
        ?: z
    return ScrapUpdateZIndexCommand(scrapWidget.scrapId, scrapWidget.scrap.z, maxZ)
}
