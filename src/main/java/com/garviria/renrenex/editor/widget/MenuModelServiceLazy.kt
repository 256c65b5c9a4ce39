/*
 * Builds a CommandController on demand by calling readScribed with WebImagePicker's qualified
 * class name and a restoring lambda; a result that is not a CommandController becomes null.
 */
package com.garviria.renrenex.editor.widget

import app.json.JsonUnscriber
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.menu.WebImagePicker
import com.garviria.renrenex.editor.protocol.CommandController

class MenuModelServiceLazy(
    private val jsonUnscriber: JsonUnscriber,
    private val manipulatorFactory: ManipulatorFactory
) : () -> CommandController? {

    override fun invoke(): CommandController? {
        return jsonUnscriber.readScribed(WebImagePicker::class.java.name) {
            // The lambda's argument is restored together with the stored factory.
            WebImagePicker.restore(it, manipulatorFactory)
        } as? CommandController?
    }

}
