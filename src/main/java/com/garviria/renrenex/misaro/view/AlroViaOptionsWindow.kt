/*
 * Draws a horizontal, scrollable strip of selectable options, each with a remote thumbnail, a name
 * label and an optional VIP badge. AlroViaOptionsWindow lays the list out in a LazyRow, and each
 * entry is drawn by AlroViaOption, which in turn draws AlroViaThumbnail. Selection is read only
 * from each option's selected flag and shown as a border, a tint and a bold label. Clicks are
 * passed to the caller through onOptionClicked, and nothing here changes selection, so the
 * highlight moves only when the caller supplies options with updated flags.
 */
package com.garviria.renrenex.misaro.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.garviria.renrenex.theme.PCColors
import com.garviria.renrenex.theme.PCTheme
import com.skydoves.landscapist.glide.GlideImage
import app.compose.extensions.highlightBorder
import app.alrovia.DrawableIds
import app.alrovia.AlroViaOption
import app.alrovia.VipStatus

/**
 * Thumbnail fixed at 95 by 80 dp with 4 dp rounded corners. Glide loads thumbUrl at IMMEDIATE
 * priority, and the same drawable serves as the preview, loading and failure image, so a failed
 * load looks the same as one still in progress.
 */
@Composable
private fun AlroViaThumbnail(option: AlroViaOption) {
    val isSelected = option.selected

    Box(
        modifier = Modifier
            .size(width = 95.dp, height = 80.dp)
            .clip(RoundedCornerShape(4.dp))
    ) {
        GlideImage(
            imageModel = { option.thumbUrl },
            requestOptions = { RequestOptions().priority(Priority.IMMEDIATE) },
            previewPlaceholder = DrawableIds.iconSecondary,
            loading = {
                Image(
                    painter = painterResource(id = DrawableIds.iconSecondary),
                    contentDescription = null
                )
            },
            failure = {
                Image(
                    painter = painterResource(id = DrawableIds.iconSecondary),
                    contentDescription = null
                )
            },
        )
        // Overlay tint marking the selected option
        if (isSelected) {
            // This box is declared after the image, so it is stacked above it, and fillMaxSize
            // makes it cover the whole 95 by 80 area.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(PCColors.swatchP)
            )
        }
    }
}


@Composable
fun AlroViaOption(
    modifier: Modifier = Modifier,
    option: AlroViaOption,
    onOptionClicked: (AlroViaOption) -> Unit,
) {
    Box(
        modifier = modifier,
    ) {
        // Modifier order matters here. The outer 6 dp top and end padding leaves room for the
        // badge that sits at the outer Box's top-end corner, and the border is drawn outside the 4
        // dp inner padding. Because clickable comes last, taps register only inside both paddings.
        Column(
            modifier = Modifier
                .padding(top = 6.dp, end = 6.dp)
                .highlightBorder(
                    width = 2.5.dp,
                    color = PCColors.swatchB,
                    shape = RoundedCornerShape(8.dp),
                    showHighlight = option.selected
                )
                .padding(4.dp)
                .clickable { onOptionClicked(option) },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val isSelected = option.selected

            AlroViaThumbnail(option)
            // When selected, the label switches to bold and the swatchB colour, matching the
            // border; otherwise it uses the regular style in gray.
            Text(
                text = option.name,
                style = if (isSelected) PCTheme.typography.labelBold else PCTheme.typography.labelRegular,
                color = if (isSelected) PCColors.swatchB else PCColors.gray,
                modifier = Modifier
                    .padding(top = 4.dp, bottom = 6.dp),
            )
        }

        // Hide and any other status draw no badge. The two VIP states draw different icons at the
        // outer Box's top-end corner, where they overlap the corner of the bordered column.
        when (option.vipStatus) {
            VipStatus.Hide -> Unit
            VipStatus.VipBeforePurchase -> {
                Image(
                    painter = painterResource(id = DrawableIds.iconTertiary),
                    contentDescription = "VipBeforePurchase",
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }

            VipStatus.VipAfterPurchase -> {
                Image(
                    painter = painterResource(id = DrawableIds.iconPrimary),
                    contentDescription = "VipAfterPurchase",
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }

            else -> Unit
        }
    }
}

@Composable
fun AlroViaOptionsWindow(
    modifier: Modifier = Modifier,
    options: List<AlroViaOption>,
    onOptionClicked: (AlroViaOption) -> Unit,
) {
    // The Row only centres the LazyRow vertically within whatever height the caller's modifier
    // gives.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        LazyRow(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
            contentPadding = PaddingValues(horizontal = 12.dp)
        ) {
            // Items are keyed by optionId so that Compose keeps each item's state matched to its
            // option when the list changes. Ids must be unique, because a lazy list throws on a
            // duplicate key.
            items(
                items = options,
                key = { it.optionId }
            ) { option ->
                AlroViaOption(
                    option = option,
                    onOptionClicked = onOptionClicked
                )
            }
        }
    }
}
