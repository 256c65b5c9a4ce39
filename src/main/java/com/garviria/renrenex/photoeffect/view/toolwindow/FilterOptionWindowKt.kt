/*
 * Hosts the two RecyclerViews of FilterOptionController inside Compose and connects a stateful
 * wrapper to a presenter. FilterOptionWindow builds each view once through AndroidView factories.
 * On every recomposition it passes the current list to the controller's submit methods, and
 * disposal stops the filter row's scrolling. StatefulLutOptionWindow turns the presenter's RxJava
 * stream into Compose state and sends picks back with emitFilterUiModel.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.garviria.renrenex.photoeffect.domain.EffectSelectionPresenter
import com.garviria.renrenex.photoeffect.domain.FilterUiModel

@Composable
fun FilterOptionWindow(
    modifier: Modifier = Modifier,
    filterUiModels: List<FilterUiModel>,
    onOptionSelected: (FilterUiModel) -> Unit,
) {
    val context = LocalContext.current
    // Remembered without keys, so the controller and the onOptionSelected it captured last as long
    // as this call stays in the composition; lambdas passed in later are not used.
    val controller = remember {
        FilterOptionController(
            context = context,
            onOptionSelected = onOptionSelected,
            isCategoryStyle = true
        )
    }
    Column(modifier) {

        // The update block runs after the factory and again on recomposition, which is how each
        // new list reaches the controller.
        AndroidView(
            factory = { controller.createCategoryRecyclerView() },
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
        ) { view ->
            controller.submitCategories(view, filterUiModels)
        }

        AndroidView(
            factory = { controller.createFilterRecyclerView() },
            modifier = Modifier.padding(start = 8.dp),
        ) { view ->
            controller.submitFilters(view, filterUiModels)
        }
    }

    DisposableEffect(controller) {
        onDispose {
            controller.release()
        }
    }
}


@Composable
fun StatefulLutOptionWindow(
    modifier: Modifier = Modifier,
    lutFilterListWidget: EffectSelectionPresenter
) {
    // Starts from an empty list, which submitFilters accepts without scrolling; the first
    // non-empty emission triggers the one-time scroll to the selected filter.
    val filterModelsState = lutFilterListWidget.observeFilterUiModels()
        .subscribeAsState(emptyList())
    FilterOptionWindow(
        modifier = modifier,
        filterUiModels = filterModelsState.collectFilterList(),
        onOptionSelected = { filterUiModel ->
            lutFilterListWidget.emitFilterUiModel(filterUiModel)
        }
    )
}

private fun State<List<FilterUiModel>>.collectFilterList(): List<FilterUiModel> = value
