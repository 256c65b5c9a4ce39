/*
 * Draws a camera-effect bitmap inside a padded ConstraintLayout at the bitmap's own aspect ratio,
 * with an optional original-image badge and an optional watermark on top of it. Both overlays are
 * linked to the preview's constraint reference, not the parent, so they follow the image's
 * position and size. Presses on the image go to the caller through the Boolean callback, and taps
 * on the watermark go through a separate callback. The caller owns both flags and decides what is
 * shown.
 */
package com.garviria.renrenex.cameraeffect.view

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.garviria.renrenex.cameraeffect.CameraEffectIcons
import app.compose.extensions.fitAspectRatio
import app.compose.extensions.noInteractionClickable
import app.compose.extensions.pressable

/**
 * When previewBitmap is null, only the padded empty layout is composed, so the two flags and both
 * callbacks matter only once a bitmap is supplied.
 */
@Composable
internal fun CameraEffectPreview(
    modifier: Modifier = Modifier,
    previewBitmap: Bitmap?,
    showWatermark: Boolean,
    showOriginal: Boolean,
    onPressPreviewOrIndicator: (Boolean) -> Unit,
    onClickWatermark: () -> Unit,
) {
    ConstraintLayout(
        modifier = modifier
            .padding(all = 20.dp),
    ) {
        // The refs are created only in this branch, so the badge and watermark can never exist
        // without the image they are linked to.
        previewBitmap?.let {
            val (
                preview,
                originalLabel,
                watermark,
            ) = createRefs()
            // This is declared before the overlays, so the badge and watermark draw on top of it.
            // The ratio is width over height, so a 1080x1440 bitmap gives 0.75 and a 1920x1080 one
            // about 1.78.
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = "Camera Effect Preview",
                modifier = Modifier
                    .constrainAs(preview) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    }
                    .fitAspectRatio(it.width.toFloat() / it.height.toFloat())
                    .pressable(onPressPreviewOrIndicator),
            )
            // The badge sits 12dp in from the preview's bottom-left corner and is tinted white
            // whatever colours the drawable has.
            if (showOriginal) {
                Icon(
                    painter = painterResource(id = CameraEffectIcons.ic_original_label),
                    contentDescription = "Original Image",
                    modifier = Modifier
                        .constrainAs(originalLabel) {
                            start.linkTo(preview.start, 12.dp)
                            bottom.linkTo(preview.bottom, 12.dp)
                        }
                        .size(36.dp),
                    tint = Color.White,
                )
            }
            // The row is linked on all four sides of the preview and uses fillToConstraints width,
            // so it is exactly as wide as the image and centred vertically on it.
            if (showWatermark) {
                Row(
                    modifier = Modifier
                        .constrainAs(watermark) {
                            start.linkTo(preview.start)
                            end.linkTo(preview.end)
                            bottom.linkTo(preview.bottom)
                            top.linkTo(preview.top)
                            width = Dimension.fillToConstraints
                        },
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The watermark takes the last third of the row
                    Spacer(modifier = Modifier.weight(1f - 0.33f))
                    // With weights 0.67 and 0.33, a 300dp-wide row gives the spacer about 201dp
                    // and the watermark about 99dp against the right edge.
                    Image(
                        painter = painterResource(id = CameraEffectIcons.ic_watermark),
                        contentDescription = "Watermark",
                        modifier = Modifier
                            .weight(0.33f)
                            .noInteractionClickable(onClickWatermark),
                    )
                }
            }
        }
    }
}
