/*
 * Builds a CommandController on demand: readScribed gets GalleryPhotoMenu's qualified class name
 * and a builder lambda, and a result that is not a CommandController becomes null.
 */
package com.garviria.renrenex.editor.widget

import app.json.JsonUnscriber
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.protocol.CommandController

class MenuServiceLazy(
    private val jsonUnscriber: JsonUnscriber,
    private val manipulatorFactory: ManipulatorFactory,
) : () -> CommandController? {

    override fun invoke(): CommandController? {
        return jsonUnscriber.readScribed(GalleryPhotoMenu::class.java.name) {
            // The lambda's argument and the stored factory both go to createManipulatorAt.
            GalleryPhotoMenu.createManipulatorAt(it, manipulatorFactory)
        } as? CommandController?
    }

}
