/*
 * Builds a CommandController on demand: invoking it passes SlideshowEditorPicker's qualified class
 * name and a builder lambda to readScribed, then returns the result only if it is a
 * CommandController, otherwise null.
 */
package com.garviria.renrenex.editor.widget

import app.json.JsonUnscriber
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorPicker
import com.garviria.renrenex.editor.protocol.CommandController

class ExternalPickerServiceLazy(
    private val jsonUnscriber: JsonUnscriber,
    private val manipulatorFactory: ManipulatorFactory
) : () -> CommandController? {

    override fun invoke(): CommandController? {
        return jsonUnscriber.readScribed(SlideshowEditorPicker::class.java.name) {
            // The builder forwards its argument and the stored factory to createPicker.
            SlideshowEditorPicker.createPicker(it, manipulatorFactory)
        } as? CommandController?
    }

}
