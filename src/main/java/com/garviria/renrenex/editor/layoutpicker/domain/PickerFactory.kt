/*
 * Declares how the editor's picker presenters are created from a StateProvider. Only the auto
 * picker also takes a generation context and a fast-creation flag, and only the template picker
 * takes the widget directly.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerManipulator
import com.garviria.renrenex.editor.widget.DrasaLorWidget

interface PickerFactory {
    fun createAutoPicker(
        pickerContainer: StateProvider,
        generationContext: ColorPaletteSource,
        isFromFastCreation: Boolean
    ): AutoPicker

    fun createLayoutPicker(pickerContainer: StateProvider): LayoutPickerPresenter

    fun createContainerPicker(pickerContainer: StateProvider): TorviVex

    fun createTemplatePicker(
        drasaLorWidget: DrasaLorWidget,
        pickerContainer: StateProvider
    ): TemplatePickerManipulator
}
