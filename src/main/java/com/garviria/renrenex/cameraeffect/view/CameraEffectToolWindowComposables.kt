/*
 * Supplies a composable header for the camera effect tool window: a centered, 44dp-tall,
 * full-width row with a pill-shaped "BETA" badge followed by the localized tool title. It is held
 * as a lambda value so callers can pass it straight into a composable slot.
 */
package com.garviria.renrenex.cameraeffect.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garviria.renrenex.cameraeffect.R
import com.garviria.renrenex.theme.PCColor
import com.garviria.renrenex.theme.PCTypography

object CameraEffectToolWindowComposables {
    val betaLabelContent: @Composable () -> Unit = {
        Row(
            Modifier.height(44.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // RoundedCornerShape(50) is a percentage, so each corner rounds by half the badge
            // height and the badge becomes a pill. Clip runs before background so the fill is cut
            // to that shape, and padding comes after so the text sits inset inside the fill.
            Text(
                text = "BETA",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(color = PCColor.DarkBlue)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                style = PCTypography.current.bodyMBold,
                color = PCColor.LightBlue
            )

            // The 8dp start padding is the only gap between badge and title, because the centered
            // arrangement adds no spacing between children.
            Text(
                text = stringResource(R.string.camera_effect_tool_title),
                modifier = Modifier.padding(start = 8.dp),
                style = PCTypography.current.h6Bold,
                color = PCColor.BlackWhite
            )
        }
    }
}
