/*
 * Holds the entry point and bundle id an external picker starts with.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.analytics.EntryPoint

internal class PickerState(
    val from: EntryPoint,
    val bundleId: String
)
