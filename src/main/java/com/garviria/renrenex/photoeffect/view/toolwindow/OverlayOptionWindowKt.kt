/*
 * Wires FilterOptionWindow the same way as StatefulLutOptionWindow, but the list and the user's
 * picks go through a ScopedEffectSelector, with an empty list shown until the stream emits.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.garviria.renrenex.photoeffect.domain.FilterUiModel
import com.garviria.renrenex.photoeffect.domain.ScopedEffectSelector

@Composable
fun StatefulOverlayOptionWindow(
    modifier: Modifier = Modifier,
    overlayFilterListWidget: ScopedEffectSelector
) {
    val filterModelsState = overlayFilterListWidget.observeFilterUiModels()
        .subscribeAsState(emptyList())
    FilterOptionWindow(
        modifier = modifier,
        filterUiModels = filterModelsState.collectFilterList(),
        onOptionSelected = { filterUiModel ->
            overlayFilterListWidget.emitFilterUiModel(filterUiModel)
        }
    )
}

/**
 * Private top-level Kotlin functions are visible only within their own file, so this file keeps
 * its own copy of the State reader.
 */
private fun State<List<FilterUiModel>>.collectFilterList(): List<FilterUiModel> = value
