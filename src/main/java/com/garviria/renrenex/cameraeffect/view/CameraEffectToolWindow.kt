/*
 * Lays out the fixed-height bottom panel for camera-effect tools: a shadowed strip, the options
 * grid drawn by AlroViaOptionsWindow, then a beta label. The option list and click callback pass
 * unchanged to that window, which reports the tapped option back to the caller.
 */
package com.garviria.renrenex.cameraeffect.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.alrovia.AlroViaOption
import com.garviria.renrenex.theme.PCColors

@Composable
internal fun CameraEffectToolWindow(
    modifier: Modifier = Modifier,
    options: List<AlroViaOption>,
    onOptionClicked: (AlroViaOption) -> Unit,
) {
    // The options take 154dp of the 198dp, and the 44dp beta label sits below them.
    Column(
        modifier = modifier
            .height(198.dp)
            .fillMaxWidth()
            .background(color = PCColors.smokeGray),
    ) {
        // The Surface wraps a spacer that has no height of its own, so it takes none of the 198dp
        // from the options and the label.
        Surface(
            shadowElevation = 2.dp,
        ) {
            Spacer(modifier = Modifier.fillMaxWidth())
        }

        // This is called by its full package path. The options and clicks are passed through
        // without filtering.
        com.garviria.renrenex.misaro.view.AlroViaOptionsWindow(
            modifier = Modifier
                .fillMaxWidth()
                .height(154.dp),
            options = options,
            onOptionClicked = onOptionClicked,
        )
        // It comes last in the Column, so it is placed below the options window after that
        // window's fixed 154dp.
        CameraEffectToolWindowComposables.betaLabelContent()
    }
}
