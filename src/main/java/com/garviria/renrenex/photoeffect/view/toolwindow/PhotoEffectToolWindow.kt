/*
 * Chooses which option window the photo-effect tool area shows. It subscribes to the controller's
 * toolbar-state stream and maps the current effect type to a stateful window bound to the matching
 * panel of the controller. Each emission recomposes this function and may swap the window, and
 * effect types without a branch show nothing.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.garviria.renrenex.photoeffect.domain.EffectType
import com.garviria.renrenex.photoeffect.domain.PhotoEffectController

@Composable
fun PhotoEffectToolWindow(
    modifier: Modifier = Modifier,
    photoEffectWidget: PhotoEffectController,
) {
    // Until the stream first emits, the Effect window is shown.
    val toolBarState = photoEffectWidget.toolBarStateSubject.subscribeAsState(EffectType.Effect)
    // This state is remembered outside the when, so the effect list keeps its scroll position when
    // another window is shown and the Effect window later returns.
    val scrollState = rememberLazyListState()

    when (val effectType = toolBarState.value) {
        EffectType.LUTFilter -> StatefulLutOptionWindow(modifier, photoEffectWidget.lutFilterPanel)
        EffectType.AlroVia ->
            StatefulAlroViaOptionsWindow(
                modifier,
                photoEffectWidget.alroViaPanel
            )
        EffectType.Slider -> StatefulSliderWindow(modifier, photoEffectWidget.toolBar)
        EffectType.CropPicker -> StatefulCropOptionWindow(
            modifier,
            photoEffectWidget.cropPanel.optionListPresenter
        )
        EffectType.OverlayFilter -> StatefulOverlayOptionWindow(
            modifier,
            photoEffectWidget.overlayFilterPanel
        )
        EffectType.Effect -> StatefulEffectOptionWindow(
            modifier,
            photoEffectWidget.previewWidget,
            scrollState
        )
        else -> Unit
    }
}
