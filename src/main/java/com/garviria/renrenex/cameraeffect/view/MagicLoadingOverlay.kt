/*
 * Covers the screen with a loading animation while visible is true, and swallows touches so the
 * content underneath cannot be used. The view lives in a remembered MagicLoadingViewHolder. Each
 * time the overlay becomes visible, AndroidView's factory creates a new view and shows it. The
 * view is hidden when visible turns false and when the composable leaves composition.
 */
package com.garviria.renrenex.cameraeffect.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import app.compose.extensions.noInteractionClickable

@Composable
fun MagicLoadingOverlay(
    visible: Boolean
) {
    val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope
    val viewHolder = remember { MagicLoadingViewHolder() }

    if (visible) {
        // Full-size overlay with a no-op click handler
        Box(
            modifier = Modifier
                .fillMaxSize()
                .noInteractionClickable { }
        ) {
            AndroidView(
                factory = { context ->
                    viewHolder.createView(context, lifecycleScope).apply {
                        show()
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        }
    } else {
        // This runs on every recomposition while the overlay is hidden. Repeated calls only call
        // hide on the last created view again.
        viewHolder.release()
    }

    DisposableEffect(Unit) {
        onDispose {
            viewHolder.release()
        }
    }
}
