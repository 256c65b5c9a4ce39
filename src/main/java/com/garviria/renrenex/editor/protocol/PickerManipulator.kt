package com.garviria.renrenex.editor.protocol

import com.garviria.renrenex.editor.pickers.PickerPresenter

/**
 * A manipulator that shows a picker panel (the pickers' presenter); a tap on the canvas stops it.
 */
typealias PickerManipulator = PickerPresenter
