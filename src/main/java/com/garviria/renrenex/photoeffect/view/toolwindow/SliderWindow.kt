/*
 * Shows an intensity slider as an embedded Android view and binds it to an intensity controller.
 * The stateful wrapper turns the controller's intensity and range streams into Compose state and
 * passes them down. The stateless window pushes those values into the view, and slider moves flow
 * back through the listener to updateIntensity.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.garviria.renrenex.photoeffect.domain.EffectIntensityController

@Composable
fun SliderWindow(
    modifier: Modifier = Modifier,
    initValue: Float,
    displayValueRange: IntRange,
    onValueChanged: (Float) -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AndroidView(
            modifier = Modifier
                .height(100.dp)
                .padding(start = 30.dp, end = 30.dp),
            factory = CBSliderBarViewFactory,
            update = { sliderBarView ->
                sliderBarView.setDisplayValueRange(displayValueRange)
                sliderBarView.setValue(initValue)
                sliderBarView.setOnValueChanged(FloatValueListener(onValueChanged))
            }
        )
    }
}

@Composable
fun StatefulSliderWindow(
    modifier: Modifier = Modifier,
    sliderWidget: EffectIntensityController
) {
    // Before the relays emit, the slider starts at 0 with a 0..100 range.
    val initValue = sliderWidget.intensityRelay.subscribeAsState(0)
    val displayValueRange = sliderWidget.intensityRangeRelay.subscribeAsState(0..100)

    // Slider values are truncated with toInt before they reach the controller, so 42.9 is sent as
    // 42.
    SliderWindow(
        modifier = modifier,
        initValue = initValue.value.toFloat(),
        displayValueRange = displayValueRange.value,
        onValueChanged = { sliderWidget.updateIntensity(it.toInt()) }
    )
}
