/*
 * Renders a horizontal strip of cutout candidates, one square tile per algorithm state, from which
 * the user can pick a result, retry an algorithm or open mask editing. AutoOptionsWindow reads the
 * source image from the view model's image subject, and the per-algorithm states and current
 * selection from the sidebar store. It hands each state to AutoItemOption, which frames the tile
 * and delegates to AutoItemOptionContent to choose a retry tile, a shimmer placeholder or a result
 * preview. User actions flow back through callbacks: selecting writes editedResult, retrying
 * pushes the algorithm into algorithmSubject, and editing switches the page to Brush and sets the
 * title.
 */
package com.garviria.renrenex.cutout.view

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.cutout.CutoutIcons
import com.garviria.renrenex.cutout.CutoutStrings
import com.garviria.renrenex.cutout.domain.CutoutModelStore.Algorithm
import com.garviria.renrenex.cutout.domain.CutoutModelStore.CutoutState
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutViewModel
import com.garviria.renrenex.theme.PCTheme
import com.garviria.renrenex.theme.paleGray
import com.garviria.renrenex.theme.swatchP
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.rxutil.toOpt
import com.valentinilk.shimmer.shimmer

@Composable
fun AutoOptionsWindow(
    cutoutWidget: CutoutViewModel,
) {
    val sidebarModelStore = cutoutWidget.sidebar
    val imageValue by cutoutWidget.imageSubject.subscribeAsState(initial = null)
    // If the image subject holds nothing yet, or holds something other than a BitmapHolder, the
    // whole strip renders nothing until a bitmap arrives.
    val bitmap = (imageValue as? BitmapHolder)?.data ?: return
    val items by sidebarModelStore.states.observeAsState(initial = emptyList())
    // An empty state list also renders nothing, so the LazyRow is never composed with zero items.
    if (items.isEmpty()) return
    // The selection is an optional wrapper; while it is unset or empty, valueOrNull is null and no
    // tile counts as selected.
    val selection by sidebarModelStore.editedResult.observeAsState()

    LazyRow(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp),
    ) {
        // Items are keyed by algorithm, so each algorithm may appear at most once in states,
        // because a lazy list rejects duplicate keys.
        itemsIndexed(items, key = { _, item -> item.algorithm }) { index, item ->
            val itemModifier = Modifier
                .fillMaxHeight()
                .padding(
                    top = 40.dp,
                    end = if (index == items.lastIndex) 0.dp else 16.dp,
                    bottom = 46.dp,
                )
            // The tile fills the row height minus the 40dp top and 46dp bottom padding. For a
            // 200dp row that gives 114dp, and aspectRatio later makes the tile 114dp square. Every
            // tile except the last has a 16dp end gap, so with the 20dp content padding both outer
            // edges get exactly 20dp.
            AutoItemOption(
                modifier = itemModifier,
                image = bitmap,
                state = item,
                selected = item.algorithm == selection?.valueOrNull,
                onSelectAlgorithm = { algorithm ->
                    sidebarModelStore.editedResult.setValue(algorithm.toOpt())
                },
                onRetryAlgorithm = { algorithm ->
                    sidebarModelStore.algorithmSubject.onNext(algorithm)
                },
                onEditMask = {
                    cutoutWidget.pageState.setValue(CutoutPage.Brush)
                    cutoutWidget.title.setValue(EDIT_RESULT_TITLE)
                },
            )
        }
    }
}

/**
 * Frames one candidate as a square tile centred in the space given by modifier. It draws a
 * primary-coloured border only when selected, then passes the state and callbacks unchanged to the
 * content dispatcher.
 */
@Composable
fun AutoItemOption(
    modifier: Modifier = Modifier,
    image: Bitmap,
    state: CutoutState,
    selected: Boolean,
    onSelectAlgorithm: (Algorithm) -> Unit,
    onRetryAlgorithm: (Algorithm) -> Unit,
    onEditMask: () -> Unit,
) {
    Box(contentAlignment = Alignment.Center, modifier = modifier) {
        Box(
            modifier = Modifier
                .then(
                    if (selected) {
                        // The border comes before the size modifiers, so it outlines the full
                        // square, while the 4dp padding after it keeps the clipped content inside
                        // the border.
                        Modifier.border(
                            width = 2.dp,
                            color = MaterialTheme.colorScheme.primary,
                            shape = MaterialTheme.shapes.medium,
                        )
                    } else {
                        Modifier
                    },
                )
                .fillMaxHeight()
                .aspectRatio(1f)
                .padding(4.dp)
                .clip(MaterialTheme.shapes.medium),
        ) {
            AutoItemOptionContent(
                state = state,
                image = image,
                selected = selected,
                onSelectAlgorithm = onSelectAlgorithm,
                onRetryAlgorithm = onRetryAlgorithm,
                onEditMask = onEditMask,
            )
        }
    }
}

/**
 * Chooses the tile body by the concrete CutoutState subtype; any other subtype renders nothing.
 */
@Composable
private fun AutoItemOptionContent(
    state: CutoutState,
    image: Bitmap,
    selected: Boolean,
    onSelectAlgorithm: (Algorithm) -> Unit,
    onRetryAlgorithm: (Algorithm) -> Unit,
    onEditMask: () -> Unit,
) {
    when (state) {
        is CutoutState.LoadingState -> {
            // The retry lambda is remembered against both the callback and the state, so a new
            // lambda is built only when either changes, not on every recomposition.
            val onRetry = remember(onRetryAlgorithm, state) {
                { onRetryAlgorithm(state.algorithm) }
            }
            // For the loading state, false selects the plain retry hint text; the error branch
            // passes true to show the failure hint instead.
            RetryItem(false, onRetry)
        }
        is CutoutState.ErrorState -> {
            val onRetry = remember(onRetryAlgorithm, state) {
                { onRetryAlgorithm(state.algorithm) }
            }
            RetryItem(true, onRetry)
        }
        is CutoutState.IdleState -> {
            LoadingPlaceholder()
        }
        is CutoutState.ResultState -> {
            ResultImage(
                image,
                state,
                selected = selected,
                onSelectAlgorithm = onSelectAlgorithm,
                onEditMask = onEditMask,
            )
        }
        else -> Unit
    }
}

/**
 * Despite its name, selected only picks which hint string is shown; a tap anywhere on the grey
 * tile calls onRetry.
 */
@Composable
private fun RetryItem(selected: Boolean, onRetry: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(paleGray)
            .clickable(onClick = onRetry),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(CutoutIcons.refresh),
                contentDescription = "retry",
                modifier = Modifier.size(24.dp),
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(
                    if (selected) CutoutStrings.retry_algorithm_failed_hint
                    else CutoutStrings.retry_algorithm_hint,
                ),
                modifier = Modifier.padding(horizontal = 8.dp),
                color = Color.White,
                style = PCTheme.typography.caption2Regular,
            )
        }
    }
}

/**
 * A grey shimmering box that fills the tile while the algorithm is idle.
 */
@Composable
private fun LoadingPlaceholder() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .shimmer()
            .background(paleGray),
    )
}

/**
 * Shows the source image masked by this result's mask, with the tap behaviour depending on the
 * selection.
 */
@Composable
private fun ResultImage(
    image: Bitmap,
    result: CutoutState.ResultState,
    selected: Boolean,
    onSelectAlgorithm: (Algorithm) -> Unit,
    onEditMask: () -> Unit,
) {
    // If the mask is not a BitmapHolder, nothing is drawn inside the tile, though the parent
    // border still appears when the tile is selected.
    val maskResult = result.result.mask as? BitmapHolder ?: return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                onClick = {
                    if (selected) {
                        // A tap on an unselected tile only selects it; a second tap on the
                        // now-selected tile opens mask editing.
                        onEditMask()
                    } else {
                        onSelectAlgorithm(result.algorithm)
                    }
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        MaskedImage(
            Modifier
                .fillMaxSize()
                .padding(8.dp),
            image,
            maskResult.data,
            fitMode = ImageFitMode.ResultFit,
        )
        // Drawn after MaskedImage, so this full-size swatchP layer sits on top of the preview and
        // the optional label.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(swatchP),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The algorithm label is shown only in debug or internal builds.
            if (AppEnvironment.AppAuthorities.isDebugOrInternal()) {
                Text(
                    text = result.algorithm.label,
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        if (selected) {
            // The edit icon appears only on the selected tile, to show that a tap will open
            // editing.
            Image(
                painter = painterResource(CutoutIcons.edit),
                contentDescription = "edit mask",
                modifier = Modifier
                    .size(32.dp),
                colorFilter = ColorFilter.tint(Color.White),
            )
        }
    }
}

private const val EDIT_RESULT_TITLE = "Edit Result"
