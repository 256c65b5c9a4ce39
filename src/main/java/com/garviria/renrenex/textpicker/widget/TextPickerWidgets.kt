package com.garviria.renrenex.textpicker.widget

/** The text picker's parts under the names the editor's pickers give them. */
typealias FontTagPickerWidget = FontPickerPresenter
typealias ColorPickerWidget = TextPickerPresenter
typealias TextEditWidget = DefaultTextInput
