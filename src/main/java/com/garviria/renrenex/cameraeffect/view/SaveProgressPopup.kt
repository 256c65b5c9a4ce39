/*
 * Hosts a full-size SaveProgressIndicator view. The factory creates it once, and the update block
 * pushes the current progress into it on each recomposition. At exactly 1.0 the update also clears
 * the saved-format text.
 */
package com.garviria.renrenex.cameraeffect.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.garviria.widget.view.SaveProgressIndicator

@Composable
internal fun SaveProgressPopup(progress: Float) = Box(modifier = Modifier.fillMaxSize())
    {
        AndroidView(
            factory = { context -> SaveProgressIndicator(context) },
            modifier = Modifier.fillMaxSize()
        ) { view ->
            if (progress == 1.0f) {
                // This is an exact float comparison, so only 1.0f takes this branch; 0.999f sets
                // the progress but leaves the format text untouched.
                with(view) {
                    setProgress(progress)
                    setSavedFormatText(null)
                }
            } else {
                with(view) {
                    setProgress(progress)
                }
            }
        }
    }
