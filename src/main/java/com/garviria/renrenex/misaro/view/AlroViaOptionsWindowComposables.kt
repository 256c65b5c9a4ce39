/*
 * Holds Compose slot content for a Glide image that is still loading or has failed, plus one
 * option item drawn with fixed sample data so the option layout can be previewed.
 */
package com.garviria.renrenex.misaro.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.garviria.renrenex.theme.placeholderColor
import com.skydoves.landscapist.glide.GlideImageState
import com.valentinilk.shimmer.shimmer

import app.alrovia.AlroViaOption
import app.alrovia.VipStatus

object AlroViaOptionsWindowComposables {
    /**
     * The box fills the width and shimmers over the placeholder color while the image loads; the
     * loading state it receives is not read.
     */
    val loadingPlaceholder: @Composable BoxScope.(GlideImageState.Loading) -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .shimmer()
                .background(placeholderColor)
                .clip(RoundedCornerShape(4.dp))
        )
    }

    /**
     * This is the loading box without the shimmer, so a failed image stays a still, flat block of
     * the placeholder color.
     */
    val failurePlaceholder: @Composable BoxScope.(GlideImageState.Failure) -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .background(placeholderColor)
                .clip(RoundedCornerShape(4.dp))
        )
    }

    /**
     * Shows one option marked selected, with the before-purchase VIP status and a click handler
     * that does nothing.
     */
    val previewLambda: @Composable () -> Unit = {
        AlroViaOption(
            option = AlroViaOption(
                optionId = "1",
                name = "water color",
                selected = true,
                vipStatus = VipStatus.VipBeforePurchase,
                thumbUrl = "https://picsum.photos/200/300"
            ),
            onOptionClicked = { }
        )
    }
}
