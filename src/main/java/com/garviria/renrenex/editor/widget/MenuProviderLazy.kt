/*
 * Builds a CommandController on demand by calling readScribed keyed by SketchManipulator's
 * qualified class name; a non-CommandController result becomes null through the safe cast.
 */
package com.garviria.renrenex.editor.widget

import app.json.JsonUnscriber
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.menu.SketchManipulator
import com.garviria.renrenex.editor.protocol.CommandController

class MenuProviderLazy(
    private val jsonUnscriber: JsonUnscriber,
    private val manipulatorFactory: ManipulatorFactory
) : () -> CommandController? {

    override fun invoke(): CommandController? {
        return jsonUnscriber.readScribed(SketchManipulator::class.java.name) {
            // This builder ignores its lambda argument and uses only the factory.
            SketchManipulator.create(manipulatorFactory)
        } as? CommandController?
    }

}
