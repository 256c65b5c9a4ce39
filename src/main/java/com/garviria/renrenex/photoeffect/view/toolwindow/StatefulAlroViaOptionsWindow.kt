package com.garviria.renrenex.photoeffect.view.toolwindow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.garviria.renrenex.photoeffect.domain.MisaRoViewModel
import com.garviria.renrenex.misaro.view.AlroViaOptionsWindow

@Composable
fun StatefulAlroViaOptionsWindow(
    modifier: Modifier = Modifier,
    alroViaWidget: MisaRoViewModel
) {
    // alroViaOptions() is called on every recomposition, and an empty list is shown until it
    // first emits.
    val options = alroViaWidget.alroViaOptions().subscribeAsState(initial = listOf())
    // Clicks go straight to the view model.
    AlroViaOptionsWindow(modifier, options.value, alroViaWidget::onOptionClicked)
}
