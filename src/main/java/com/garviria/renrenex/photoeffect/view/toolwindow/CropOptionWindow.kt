/*
 * Shows crop options as a horizontal RecyclerView inside Compose. The stateless CropOptionWindow
 * keeps one controller per composition with remember. The factory attaches the controller's
 * adapter and layout manager once. update pushes the current list and selected index, redraws
 * every row and scrolls to the selection. StatefulCropOptionWindow turns the presenter's Rx
 * streams into Compose state and sends each clicked index back to its selection relay.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.RecyclerView
import ui.LinearSpacingItemDecoration
import com.garviria.util.android.ext.dpToPx
import crop.CropOption
import com.garviria.renrenex.photoeffect.domain.crop.CropOptionListPresenter
import androidx.compose.runtime.rxjava2.subscribeAsState

@Composable
internal fun CropOptionWindow(
    modifier: Modifier = Modifier,
    cropOptions: List<CropOption>,
    selectedIndex: Int,
    onOptionClicked: (Int) -> Unit
) {
    val context = LocalContext.current

    // remember has no keys, so the onOptionClicked captured at first composition stays in use even
    // if a later composition passes a different lambda.
    val controller = remember {
        CropOptionController(
            context = context,
            onOptionClicked = onOptionClicked,
        )
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The factory runs once to build the view. update runs after it and again whenever
        // cropOptions or selectedIndex change.
        AndroidView(
            modifier = Modifier.padding(bottom = 20.dp),
            factory = {
                RecyclerView(it).apply {
                    adapter = controller.adapter
                    layoutManager = controller.layoutManager

                    // This adds 6 dp of spacing between items; the second argument is 0.
                    addItemDecoration(LinearSpacingItemDecoration(6.dpToPx(), 0))
                }
            },
            update = {
                controller.adapter.setItems(cropOptions)
                controller.adapter.setSelectedPosition(selectedIndex)
                controller.adapter.notifyDataSetChanged()
                controller.layoutManager.scrollToPosition(selectedIndex)
            }
        )
    }
}

@Composable
internal fun StatefulCropOptionWindow(
    modifier: Modifier = Modifier,
    cropListWidget: CropOptionListPresenter
) {
    // The list starts empty and the index starts at 0 until the streams emit. Until then no rows
    // show and the scroll targets position 0.
    val cropOptions by cropListWidget.options
        .subscribeAsState(emptyList())
    val selectedIndex by cropListWidget.selectedIndex
        .subscribeAsState(0)

    CropOptionWindow(
        modifier = modifier,
        cropOptions = cropOptions,
        selectedIndex = selectedIndex,
    ) {
        // The index that CropAdapter reports is passed on unchanged to the presenter's selection
        // relay.
        cropListWidget.selection.accept(it)
    }
}
