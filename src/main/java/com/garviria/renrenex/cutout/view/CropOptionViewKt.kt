/*
 * Draws one crop-ratio choice as an empty rounded box of the given aspect ratio: a 2dp SwatchB
 * outline when selected, a 0.8dp Gray one otherwise.
 */
package com.garviria.renrenex.cutout.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.garviria.renrenex.theme.Gray
import com.garviria.renrenex.theme.SoftGray
import com.garviria.renrenex.theme.SwatchB
import app.compose.extensions.fitAspectRatio

@Composable
fun CropOptionView(
    modifier: Modifier = Modifier,
    aspectRatio: Float = 1f,
    selected: Boolean
) {
    val shape = RoundedCornerShape(2.dp)
    val borderSelected = BorderStroke(
        width = 2.dp,
        color = SwatchB,
    )
    val borderUnselected = BorderStroke(
        width = 0.8.dp,
        color = Gray
    )
    // Only the stroke width and color differ between the two states; both use the same 2dp rounded
    // shape, so the outline keeps the background's corner radius.
    val borderStroke = if (selected) {
        Modifier.border(
            border = borderSelected,
            shape = shape,
        )
    } else {
        Modifier.border(
            border = borderUnselected,
            shape = shape,
        )
    }

    // The border is chained before the background and clip, so its outline is drawn at the box's
    // rounded edge over the SoftGray fill.
    Box(
        modifier = modifier
            .fitAspectRatio(aspectRatio)
            .then(borderStroke)
            .background(color = SoftGray, shape = shape)
            .clip(shape = shape),
    )
}
