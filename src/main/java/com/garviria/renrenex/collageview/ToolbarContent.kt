/*
 * Renders the Compose done button from the toolbar widget's state stream, choosing a layout per
 * state. Icon state gives a button that emits into onDoneTriggered, while Labeled state adds CTA
 * colouring, the free icons and the VIP action.
 */
package com.garviria.renrenex.collageview

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.a
import androidx.compose.foundation.layout.s
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import io.reactivex.subjects.PublishSubject

import toolbar.ToolbarWidget

import theme.ComposeTheme

import components.ToolbarButton

import resources.R

@Composable
internal fun ToolbarContent(
    toolbarWidget: ToolbarWidget,
    onDoneTriggered: PublishSubject<Unit>,
    vipPopUpShower: () -> Unit,
) {
    // The initial Icon(enabled = false) shows a disabled button until the stream first emits.
    val toolbarState by toolbarWidget.observeState()
        .subscribeAsState(initial = ToolbarWidget.UiState.Icon(enabled = false))

    // A new emission recomposes this when, so the button switches layout when the state type
    // changes.
    when (val state = toolbarState) {
        is ToolbarWidget.UiState.Icon ->
            ToolbarButton(
                label = stringResource(R.string.done),
                enabled = state.enabled,
                modifier = Modifier.s(64.dp),
            ) { onDoneTriggered.onNext(Unit) }
        is ToolbarWidget.UiState.Labeled ->
            ToolbarButton(
                label = stringResource(R.string.done),
                enabled = state.enabled,
                modifier = Modifier.a(IntrinsicSize.Max),
                textColor = Color.d(),
                ctaColor = ComposeTheme.ctaColor(),
                iconFreePrimary = painterResource(R.drawable.ic_free_primary),
                iconFreeSecondary = painterResource(R.drawable.ic_free_secondary),
                vipAction = vipPopUpShower,
            )
    }
}
