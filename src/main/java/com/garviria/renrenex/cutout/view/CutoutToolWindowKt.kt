/*
 * Chooses the bottom tool window from the view model's pageState and draws the crop ratio row
 * itself. Each page shows exactly one window. All four windows receive the same view model, except
 * the brush window, which gets only its options. The crop row reads its list and selection from
 * viewModel.preview and reports taps back through the same object.
 */
package com.garviria.renrenex.cutout.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.extensions.noInteractionClickable
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutViewModel
import com.garviria.renrenex.theme.PCColors
import com.garviria.renrenex.theme.PCTheme

/**
 * The cutout screen's bottom window: the option row, the auto results, the brush tools or the crop
 * ratios, after the view model's page.
 */
@Composable
fun CutoutToolWindow(viewModel: CutoutViewModel) {
    // Main is shown until pageState first holds a value.
    val page by viewModel.pageState.observeAsState(CutoutPage.Main)
    when (page) {
        CutoutPage.Main -> StatefulCutoutOptionsView(cutoutWidget = viewModel)
        CutoutPage.AutoOptions -> AutoOptionsWindow(cutoutWidget = viewModel)
        CutoutPage.Brush -> StatefulBrushToolWindow(Modifier, viewModel.options)
        CutoutPage.Crop -> CropOptionsRow(viewModel)
    }
}

@Composable
private fun CropOptionsRow(viewModel: CutoutViewModel) {
    // The row stays empty until states holds a list.
    val options by viewModel.preview.states.observeAsState(emptyList())
    // The first option is highlighted until counter emits.
    val selectedIndex by viewModel.preview.counter.observeAsState(0)
    LazyRow {
        itemsIndexed(options) { index, option ->
            Column(
                modifier = Modifier
                    .padding(12.dp)
                    .noInteractionClickable { viewModel.preview.queryEvents.onNext(option.name) }
            ) {
                // An option is drawn as selected when its index equals the current counter value.
                CropOptionView(Modifier.size(48.dp), option.ratio, index == selectedIndex)
                Text(text = option.name, color = PCColors.gray, style = PCTheme.typography.caption1Regular)
            }
        }
    }
}
