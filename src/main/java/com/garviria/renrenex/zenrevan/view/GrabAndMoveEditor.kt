/*
 * Shows an editor screen for the image at imageUri. It asks the view model once to process that
 * image, then draws the collected mask bitmap with its segments, a centered spinner while loading,
 * and a Done button. Segment taps go back through toggleSegmentSelection, whose result comes back
 * through the segments flow.
 */
package com.garviria.renrenex.zenrevan.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garviria.renrenex.theme.backgroundColor
import com.garviria.renrenex.theme.swatchB
import zenrevan.viewmodel.ImageGrabAndMoveViewModel
import kotlinx.collections.immutable.toImmutableList
import org.koin.androidx.compose.koinViewModel

@Composable
fun GrabAndMoveEditor(
    imageUri: String,
    viewModel: ImageGrabAndMoveViewModel = koinViewModel(),
) {
    // Keyed only on viewModel, so processing runs once per view model instance; a new imageUri
    // with the same instance does not rerun it.
    LaunchedEffect(viewModel) {
        viewModel.processImage(imageUri)
    }

    Box {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            val maskState by viewModel.maskState.collectAsState()
            // Starts as null until the flow first emits, so ImageWithSegments may get null
            // segments.
            val segments by viewModel.segmentsWithSelectedState.collectAsState(null)

            // Nothing is drawn until the mask arrives.
            maskState?.let { mask ->
                ImageWithSegments(
                    bitmap = mask,
                    segments = segments?.toImmutableList(),
                    onIndexSelected = { index -> viewModel.toggleSegmentSelection(index) }
                )
            }

            val isLoading by viewModel.loading.collectAsState(false)
            // Placed after the image in the same centered Box, so the spinner draws over it.
            if (isLoading) {
                CircularProgressIndicator()
            }
        }
        // Sits in the outer Box beside the full-size background, so it floats above it at the
        // bottom; RoundedCornerShape(50) means 50 percent corners, giving a pill shape.
        Button(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(containerColor = swatchB),
            onClick = {
                viewModel.onDone()
            },
            content = GrabAndMoveEditorSingletons.doneButtonContent
        )
    }
}
