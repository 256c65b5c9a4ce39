package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.analytics.EntryPoint

/**
 * Event emitted by the external picker.
 */
internal class PickerEvent(private val from: EntryPoint)
