/*
 * Builds a CommandController on demand through readScribed, keyed by MultiPageEditorPicker's
 * qualified class name; a result of any other type becomes null.
 */
package com.garviria.renrenex.editor.widget

import app.json.JsonUnscriber
import com.garviria.renrenex.editor.pickers.external.MultiPageEditorPicker
import com.garviria.renrenex.editor.protocol.CommandController

class PickerServiceLazy(
    private val jsonUnscriber: JsonUnscriber,
    private val drasaLorWidget: DrasaLorWidget
) : () -> CommandController? {

    override fun invoke(): CommandController? {
        return jsonUnscriber.readScribed(MultiPageEditorPicker::class.java.name) {
            // The lambda argument is unused; the picker is built from the stored widget alone.
            MultiPageEditorPicker.createPicker(drasaLorWidget)
        } as? CommandController?
    }

}
