/*
 * Renders a horizontally scrolling row of cutout options: two or three fixed option buttons
 * followed by one tile per cutout shape. StatefulCutoutOptionsView turns the view model's Rx and
 * LiveData streams into Compose state and forwards clicks as Unit or shape events into its
 * subjects. CutoutOptionsView is stateless and builds the row from those values. Whenever the
 * computed scroll index changes, a launched effect scrolls the list to center the matching item.
 * Both private helpers draw a caption over a tile inside the same OptionHeight, so the fixed
 * options and the shapes line up.
 */
package com.garviria.renrenex.cutout.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.compose.extensions.highlightBorder
import app.compose.extensions.noInteractionClickable
import app.compose.extensions.scrollToCenteredItem

import com.garviria.renrenex.cutout.CutoutDimens
import com.garviria.renrenex.cutout.CutoutIcons
import com.garviria.renrenex.cutout.CutoutStrings
import com.garviria.renrenex.cutout.domain.CutoutViewModel
import com.garviria.renrenex.cutout.domain.ManipulationTarget
import com.garviria.renrenex.theme.PCColors
import com.garviria.renrenex.theme.PCTheme

import cutout.params.CutoutShape

@Composable
fun StatefulCutoutOptionsView(
  modifier: Modifier = Modifier,
  cutoutWidget: CutoutViewModel
) {
  // Each stream gets a starting value so the first frame can draw before anything is emitted: no
  // shapes, no highlight, not processing, and index -1, which the stateless view reads as no shape
  // selected.
  val shapes by cutoutWidget.selection.itemsResult.asObservable().subscribeAsState(emptyList())
  val highlightState by cutoutWidget.selection.modeState.observeAsState(ManipulationTarget.None)
  val selected by cutoutWidget.processing.observeAsState(false)
  val selectedIndex by cutoutWidget.selection.countState.observeAsState(-1)

  // Clicks become pushes into the selection subjects. The first, second and third callbacks feed
  // the save, cancel and close subjects, and a shape click sends the tapped shape itself.
  CutoutOptionsView(
    modifier = modifier,
    shapes = shapes,
    selected = selected,
    highlightState = highlightState,
    selectedIndex = selectedIndex,
    onFirstClick = { cutoutWidget.selection.saveEvents.onNext(Unit) },
    onSecondClick = { cutoutWidget.selection.cancelEvents.onNext(Unit) },
    onShapeClick = cutoutWidget.selection.selectionEvents::onNext,
    onThirdClick = { cutoutWidget.selection.closeEvents.onNext(Unit) }
  )
}

@Composable
fun CutoutOptionsView(
  modifier: Modifier = Modifier,
  shapes: List<CutoutShape>,
  selected: Boolean,
  highlightState: ManipulationTarget,
  selectedIndex: Int,
  onFirstClick: () -> Unit = {},
  onSecondClick: () -> Unit = {},
  onShapeClick: (CutoutShape) -> Unit = {},
  onThirdClick: () -> Unit = {}
) {
  val spacing = 16.dp
  // At most one of these three flags is true, because each compares the same target. A Shape
  // target leaves all three false, so only the matching shape tile is highlighted.
  val isRemovedState: Boolean = highlightState == ManipulationTarget.None
  val isBackgroundState: Boolean = highlightState == ManipulationTarget.Background
  val isForegroundState: Boolean = highlightState == ManipulationTarget.Foreground
  // The optional background option adds one more leading item before the shapes
  val scrollToIndex = if (selectedIndex < 0) {
    // With no selection, index -1 maps to the first item rather than a negative index.
    0
  } else if (selected) {
    // Example: with selectedIndex 1 and the background option shown, items 0 to 2 are fixed, so
    // the second shape sits at 1 + 3 = 4. Without the background option it would sit at 1 + 2 = 3.
    selectedIndex + 3
  } else {
    selectedIndex + 2
  }
  val lazyListState = rememberLazyListState()
  val itemWidth = 64.dp
  LazyRow(
    modifier = modifier.fillMaxWidth(),
    state = lazyListState,
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The background option exists only while processing is true. That is why the shape offset
    // above changes between 2 and 3.
    if (selected) {
      item {
        CutoutOptionWithText(
          text = stringResource(CutoutStrings.BackgroundOptionLabel),
          iconId = CutoutIcons.BackgroundOptionIcon,
          selected = isBackgroundState,
          modifier = Modifier
            .padding(start = spacing)
            .width(itemWidth),
          onClick = onSecondClick
        )
      }
    }
    item {
      CutoutOptionWithText(
        text = stringResource(CutoutStrings.RemovedOptionLabel),
        iconId = CutoutIcons.RemovedOptionIcon,
        selected = isRemovedState,
        modifier = Modifier
          .padding(start = spacing)
          .width(itemWidth),
        onClick = onFirstClick
      )
    }
    item {
      CutoutOptionWithText(
        text = stringResource(CutoutStrings.ForegroundOptionLabel),
        iconId = CutoutIcons.ForegroundOptionIcon,
        selected = isForegroundState,
        modifier = Modifier
          .padding(start = spacing)
          .width(itemWidth),
        onClick = onThirdClick
      )
    }
    // Shape tiles take their highlight from the position inside a Shape target, not from
    // selectedIndex. Only the first tile carries the caption and the leading spacing, and every
    // tile adds trailing spacing.
    shapes.forEachIndexed { i, shape ->
      item {
        ShapeOptionWithText(
          text = if (i == 0) stringResource(CutoutStrings.ShapeOptionLabel) else "",
          shape = shape,
          selected = highlightState is ManipulationTarget.Shape && highlightState.position == i,
          modifier = Modifier.padding(
            start = if (i == 0) spacing else 0.dp,
            end = spacing
          ),
          onClick = onShapeClick
        )
      }
    }
  }

  val horizontalPaddingOffset = dimensionResource(CutoutDimens.ShapeSize)

  // The shape size is converted to pixels because the scroll helper takes itemSize as a pixel
  // Float, not as Dp.
  val offset = LocalDensity.current.run {
    horizontalPaddingOffset.toPx()
  }

  // The effect is keyed on the index, so it runs on first composition and again only when the
  // index changes. A change cancels any scroll still in progress from the previous key.
  LaunchedEffect(scrollToIndex) {
    lazyListState.scrollToCenteredItem(
      index = scrollToIndex,
      itemSize = offset
    )
  }
}

@Composable
private fun CutoutOptionWithText(
  text: String,
  iconId: Int,
  selected: Boolean,
  modifier: Modifier = Modifier,
  onClick: () -> Unit
) {
  // The width comes from the caller's modifier, here itemWidth. The height is fixed by the
  // OptionHeight dimension.
  Column(
    modifier = modifier.height(dimensionResource(CutoutDimens.OptionHeight))
  ) {
    Text(
      text = text,
      color = PCColors.gray,
      style = PCTheme.typography.caption1Regular,
      modifier = Modifier
        .align(alignment = Alignment.CenterHorizontally)
    )
    // Padding is applied before aspectRatio, so the button becomes a square of the remaining
    // width. The border is drawn only while selected.
    Button(
      onClick = onClick,
      modifier = Modifier
        .padding(top = 8.dp, bottom = 16.dp)
        .aspectRatio(1f)
        .highlightBorder(
          width = 2.dp,
          color = PCColors.swatchB,
          shape = MaterialTheme.shapes.large,
          showHighlight = selected
        ),
      shape = MaterialTheme.shapes.large,
      contentPadding = PaddingValues(0.dp),
      elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp),
      colors = ButtonDefaults.buttonColors(containerColor = PCColors.buttonBackground)
    ) {
      // The caption doubles as the content description, so the icon is announced with the same
      // text that is shown above it.
      Image(
        painter = painterResource(id = iconId),
        contentDescription = text,
        modifier = Modifier.padding(12.dp)
      )
    }
  }
}

@Composable
private fun ShapeOptionWithText(
  text: String,
  shape: CutoutShape,
  selected: Boolean,
  modifier: Modifier = Modifier,
  onClick: (shape: CutoutShape) -> Unit
) {
  val optionHeight = dimensionResource(CutoutDimens.OptionHeight)
  val shapeSize = dimensionResource(CutoutDimens.ShapeSize)
  Column(
    modifier = modifier.height(optionHeight)
  ) {
    Text(
      text = text,
      color = PCColors.gray,
      style = PCTheme.typography.caption1Regular,
      modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
    )

    // The row copies the option buttons' 8 and 16 dp vertical padding and 64 dp height, so shape
    // tiles sit level with the fixed buttons.
    Row(
      verticalAlignment = Alignment.CenterVertically,
      modifier = Modifier
        .padding(top = 8.dp, bottom = 16.dp)
        .height(64.dp)
    ) {
      // The click hands the tile's own shape back to onClick. The view model can then tell which
      // shape was tapped without relying on an index.
      ShapeOptionView(
        shape.path,
        selected,
        Modifier
          .size(shapeSize)
          .noInteractionClickable { onClick(shape) }
      )
    }
  }
}
