/*
 * Draws a 44dp grey top bar with a back icon at the start and two controls from XML layouts, edit
 * then save, at the end. Each control is wrapped in an AndroidView, and its tap is forwarded to
 * the callback passed in. The bar keeps no state of its own; it renders and reports clicks.
 */
package com.garviria.renrenex.cameraeffect.view

import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.garviria.renrenex.cameraeffect.CameraEffectIcons
import com.garviria.renrenex.cameraeffect.R
import com.garviria.renrenex.theme.PCColors

@Composable
fun CameraEffectPickerTopBar(
    onSaveClicked: () -> Unit,
    onEditClicked: () -> Unit,
    onBackPressed: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .height(44.dp)
                .fillMaxWidth()
                .background(PCColors.mistGray),
    ) {
        // Because clickable comes before padding in the chain, the 16dp start inset is part of the
        // tappable area.
        Icon(
            painter = painterResource(CameraEffectIcons.back),
            contentDescription = "Back",
            modifier =
                Modifier
                    .align(Alignment.CenterStart)
                    .clickable(onClick = onBackPressed)
                    .padding(start = 16.dp),
            tint = PCColors.darkGray,
        )

        // Children lay out left to right, so edit sits left of save.
        Row(modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp)) {
            // Inflating with a null parent and attachToRoot false returns the layout's root view
            // itself, which AndroidView then hosts; the height comes from the Compose modifier.
            AndroidView(factory = {
                LayoutInflater.from(it)
                    .inflate(R.layout.camera_effect_edit, null, false)
                    .apply {
                        // The listener sits on the inflated root, so a tap anywhere on that root
                        // reaches onEditClicked.
                        setOnClickListener { onEditClicked() }
                    }
            }, modifier = Modifier.height(32.dp))
            // The 10dp start padding, inside the 32dp height, is what spaces save away from edit.
            AndroidView(factory = {
                LayoutInflater.from(it)
                    .inflate(R.layout.camera_effect_save, null, false)
                    .apply {
                        setOnClickListener { onSaveClicked() }
                    }
            }, modifier = Modifier.height(32.dp).padding(start = 10.dp))
        }
    }
}
