/*
 * Draws a bar with two round icon buttons, reset and done, for a brush tool.
 * StatefulBrushToolWindow reads the busy and enabled LiveData from ActionEvents, hands them down
 * as plain flags, and turns each click into a Unit emission on resetEvents or confirmEvents.
 * BrushToolWindow holds no state and lays out the two options. BrushOptionWithText draws one
 * circular icon with a caption, plus a border ring only when its flag is true.
 */
package com.garviria.renrenex.cutout.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.compose.extensions.highlightBorder

import com.garviria.renrenex.cutout.Scribeable
import com.garviria.renrenex.cutout.CutoutIcons
import com.garviria.renrenex.cutout.CutoutStrings
import com.garviria.renrenex.cutout.domain.ActionEvents
import com.garviria.renrenex.theme.PCColors
import com.garviria.renrenex.theme.PCTheme

@Composable
fun StatefulBrushToolWindow(
    modifier: Modifier,
    brushToolWidget: ActionEvents
) {

    // observeAsState starts at false, so both borders stay off until the LiveData emits its first
    // value; each later change recomposes the bar.
    val busy by brushToolWidget.busy
        .observeAsState(initial = false)
    val enabled by brushToolWidget.enabled
        .observeAsState(initial = false)
    // Clicks pass through whatever busy or enabled hold; the flags only toggle the highlight
    // border, not whether a button responds.
    BrushToolWindow(
        modifier = modifier,
        busy = busy,
        enabled = enabled,
        onReset = { brushToolWidget.resetEvents.onNext(Unit) },
        onConfirm = { brushToolWidget.confirmEvents.onNext(Unit) }
    )
}

@Composable
fun BrushToolWindow(
    modifier: Modifier,
    busy: Boolean,
    enabled: Boolean,
    onReset: () -> Unit = {},
    onConfirm: () -> Unit = {}
) {
    // Arrangement.Start packs both options at the left edge; only the 12 dp start padding on the
    // second option separates them.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(PCColors.mistGray),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The reset option's border follows busy, while the done option's border follows enabled.
        BrushOptionWithText(
            icon = CutoutIcons.Reset,
            label = stringResource(CutoutStrings.reset),
            selected = busy,
            onClick = onReset,
        )

        BrushOptionWithText(
            modifier = Modifier.padding(start = 12.dp),
            selected = enabled,
            icon = CutoutIcons.Finish,
            label = stringResource(CutoutStrings.done),
            onClick = onConfirm,
        )
    }
}

@Composable
private fun BrushOptionWithText(
    modifier: Modifier = Modifier,
    icon: Int,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // This dimension sets the icon image size, not a gap.
    val spaceHeight = dimensionResource(id = Scribeable.xs2)

    // The fixed 80 dp width gives both options the same footprint whatever the label length, with
    // icon and caption centred in it.
    Column(
        modifier = modifier.width(80.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Surface and the border use the same CircleShape, so the highlight ring follows the
        // circle's outline.
        Surface(
            modifier = Modifier
                .highlightBorder(
                    shape = CircleShape,
                    width = 2.dp,
                    color = PCColors.swatchB,
                    showHighlight = selected,
                )
                .clickable { onClick() },
            shape = CircleShape,
            shadowElevation = 2.dp,
        ) {
            // The label also serves as the image's content description, so screen readers announce
            // the same text shown below.
            Image(
                modifier = Modifier
                    .padding(1.dp)
                    .size(spaceHeight),
                painter = painterResource(id = icon),
                contentDescription = label,
            )
        }
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = label,
            color = PCColors.gray,
            style = PCTheme.typography.caption1Regular,
        )
    }
}
