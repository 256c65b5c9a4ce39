package com.garviria.renrenex.editor.widget

/**
 * The widget of one grid slot (see [CollageSlotController]).
 */
typealias SlotWidget = CollageSlotController
