/*
 * Keeps the done button's row content as one shared composable lambda instead of building it per
 * call.
 */
package com.garviria.renrenex.zenrevan.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object GrabAndMoveEditorSingletons {

    // Content of the done button
    val doneButtonContent: @Composable RowScope.() -> Unit = {
        Text("Done")
    }
}
