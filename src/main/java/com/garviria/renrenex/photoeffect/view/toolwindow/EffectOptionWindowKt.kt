/*
 * Renders a horizontal strip of image effect options in Compose. StatefulEffectOptionWindow
 * subscribes to the controller's RxJava stream of option UI models and draws nothing while that
 * list is empty. Otherwise it hands the list to EffectOptionWindow, which lays out each model in a
 * LazyRow through EffectOptionItemView. A tap on an item sends that item's ImageEffectOption back
 * to the controller's applyImageEffectOption. The caller supplies the LazyListState, so the caller
 * owns the scroll position.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.garviria.renrenex.photoeffect.R
import com.garviria.renrenex.photoeffect.domain.EffectOptionsController
import com.garviria.renrenex.photoeffect.domain.ImageEffectOptionUiModel
import com.garviria.renrenex.theme.PCColors
import com.garviria.renrenex.theme.PCTheme
import crop.ImageEffectOption

/**
 * Draws one option at a fixed width with an optional BETA badge, an optional changed dot, the icon
 * and a one-line caption; a tap anywhere in the item reports the bare option rather than the UI
 * model.
 */
@Composable
fun EffectOptionItemView(
    uiModel: ImageEffectOptionUiModel,
    onOptionClicked: (ImageEffectOption) -> Unit
) {
    val option = uiModel.imageEffectOption
    // The caption text is resolved once and reused as the icon's content description.
    val captionText = stringResource(option.nameResId)
    val iconSize = dimensionResource(R.dimen.effect_option_icon_size)
    ConstraintLayout(
        modifier = Modifier
            .width(dimensionResource(R.dimen.effect_option_item_width))
            .clickable { onOptionClicked(option) }
    ) {
        val (changedDot, icon, caption, beta) = createRefs()
        // The badge, dot and icon all pin to the parent's top and centre horizontally, so they
        // overlap in the same area. Their vertical offsets come only from their own top padding:
        // none for the badge, 11.5dp for the dot, and a dimension resource for the icon.
        if (uiModel.isBetaFeature) {
            Text(
                text = "BETA",
                modifier = Modifier
                    .constrainAs(beta) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .clip(RoundedCornerShape(50))
                    .background(PCColors.swatchC)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = PCColors.badgeText,
                style = PCTheme.typography.bodyB10
            )
        }
        // Small dot shown when the option's value has been changed
        if (uiModel.isChanged) {
            // Padding comes before size, clip and background, so the element takes 4dp by 15.5dp
            // in total. The circle fills only the inner 4dp square below the padding.
            Box(
                modifier = Modifier
                    .constrainAs(changedDot) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .padding(top = 11.5.dp)
                    .size(4.dp, 4.dp)
                    .clip(CircleShape)
                    .background(PCColors.swatchB)
            )
        }
        Image(
            painter = painterResource(option.iconResId),
            contentDescription = captionText,
            modifier = Modifier
                .constrainAs(icon) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(top = dimensionResource(R.dimen.effect_option_icon_top_padding))
                .size(iconSize, iconSize),
        )
        // The caption hangs from the icon's bottom, not the parent's. Because softWrap is off and
        // overflow is Visible, a long caption stays on one line and can draw past the item's width
        // instead of being cut off.
        Text(
            text = captionText,
            modifier = Modifier
                .constrainAs(caption) {
                    top.linkTo(icon.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(top = 17.5.dp),
            color = PCColors.lightGray,
            overflow = TextOverflow.Visible,
            softWrap = false,
            maxLines = 1,
            style = PCTheme.typography.bodyB9
        )
    }
}

/**
 * Stateless list of options: the Row centres the LazyRow vertically within whatever height the
 * caller's modifier gives it.
 */
@Composable
fun EffectOptionWindow(
    modifier: Modifier = Modifier,
    imageEffectOptionUiModels: List<ImageEffectOptionUiModel>,
    state: LazyListState,
    onOptionClicked: (ImageEffectOption) -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        LazyRow(
            modifier = Modifier.padding(bottom = 20.dp),
            state = state,
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Items are keyed by icon resource ID, so each option needs a distinct icon; LazyRow
            // does not accept duplicate keys.
            items(items = imageEffectOptionUiModels, key = {
                it.imageEffectOption.iconResId
            }) {
                EffectOptionItemView(it, onOptionClicked)
            }
        }
    }
}

@Composable
fun StatefulEffectOptionWindow(
    modifier: Modifier = Modifier,
    effectOptionWidget: EffectOptionsController,
    state: LazyListState,
) {
    // The state holds an empty list until the stream emits, and the subscription ends when this
    // composable leaves composition.
    val options by effectOptionWidget.optionStates.subscribeAsState(emptyList())

    // An empty list renders nothing at all, not even the Row, so the caller's modifier has no
    // effect until options arrive.
    if (options.isEmpty()) {
        return
    }

    EffectOptionWindow(
        modifier = modifier,
        imageEffectOptionUiModels = options,
        state = state,
        onOptionClicked = effectOptionWidget::applyImageEffectOption,
    )
}
