/*
 * Wraps NoInternetView in a Compose Box and centers it at a fixed size taken from dimension
 * resources. Taps anywhere on the Box are forwarded to onClick with no visual press feedback.
 */
package com.garviria.renrenex.cameraeffect.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import com.garviria.renrenex.cameraeffect.R

@Composable
internal fun NoInternetPopup(
    modifier: Modifier = Modifier,
    onClick : () -> Unit = {}
) = Box(modifier
    .clickable(
        interactionSource = remember {
            // The interaction source is remembered so the same instance survives recomposition,
            // and with indication set to null a tap shows no ripple.
            MutableInteractionSource()
        },
        indication = null,
        onClick = { onClick() }
    ))
{
        // requiredSize forces the resource size whatever constraints the Box passes down, so the
        // view keeps that size even in a smaller parent.
        AndroidView(
            factory = { context -> NoInternetView(context) },
            modifier = Modifier
                .requiredSize(
                    width = dimensionResource(R.dimen.no_internet_popup_width),
                    height = dimensionResource(R.dimen.no_internet_popup_height))
                .align(Alignment.Center)
        )
}
