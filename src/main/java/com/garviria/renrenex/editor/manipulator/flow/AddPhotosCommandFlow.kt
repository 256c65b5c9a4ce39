/*
 * Turns a list of photos into scraps placed around the collage centre and applies them as a single
 * combined command. start builds the scraps with a fresh factory and wraps each one in an
 * add-scrap command inside one ComboCommand. It then runs that command on the collage and hands it
 * to commands.
 */
package com.garviria.renrenex.editor.manipulator.flow

import app.scrap2.DefaultScrapFactory
import com.garviria.common.CBPointF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget

/**
 * A flow that adds list of photos into the collage
 */
class AddPhotosCommandFlow(private val editorWidget: DrasaLorWidget,
                           private val photos: List<ImageInfo>) : CommandController() {

    private val collage = editorWidget.collage
    /**
     * Computed once at construction from the collage bounds, so a later change to the bounds does
     * not move where start places the scraps.
     */
    private val center = CBPointF(collage.bounds.centerX(), collage.bounds.centerY())

    override fun start() {
        val factory = DefaultScrapFactory()
        val command = ComboCommand().also { combo ->
            createScrapsFromPhotos(photos, factory, editorWidget.collage, center)
                    .forEach { combo.add(CollageAddScrapCommand(it)) }
        }

        command.doo(collage)
        commands.setValue(command)
    }
}
