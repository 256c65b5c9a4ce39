/*
 * Provides Modifier helpers for aspect-ratio sizing, an optional border, a click with no visual
 * indication and raw press/release reporting. It also provides a suspend LazyListState helper that
 * scrolls an item to the horizontal middle of the screen.
 */
package app.compose.extensions

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import com.garviria.util.ScreenUtils
import kotlin.math.roundToInt

fun Modifier.fitAspectRatio(
    ratio: Float,
): Modifier {
    // Ratios above 1 size from width constraints first. Ratios of 1 or less match height
    // constraints first, so a 0.5 ratio takes its height from the available height and gets half
    // of it as width.
    return then(
        if (ratio > 1) {
            Modifier.aspectRatio(ratio)
        } else {
            Modifier.aspectRatio(ratio, true)
        }
    )
}

fun Modifier.highlightBorder(
    width: Dp,
    color: Color,
    shape: Shape,
    showHighlight: Boolean
): Modifier {
    return if (showHighlight) {
        border(width, color, shape)
    } else {
        this
    }
}

fun Modifier.noInteractionClickable(
    onClick: () -> Unit
): Modifier {
    // composed is needed because remember may only run in a composable context.
    return composed {
        clickable(
            interactionSource = remember { MutableInteractionSource() },
            onClick = onClick,
            indication = null
        )
    }
}

/**
 * [onPressed] receives true when a pointer is pressed and false when it is released.
 * */
fun Modifier.pressable(
    onPressed: (Boolean) -> Unit
) = pointerInput(Unit) {
    awaitEachGesture {
        while (true) {
            val pressEvent = awaitPointerEvent()
            when (pressEvent.type) {
                PointerEventType.Press -> {
                    onPressed(true)
                }
                PointerEventType.Release -> {
                    onPressed(false)
                }
            }
            // Every change is consumed, moves included, so other pointer handlers skip these
            // events.
            pressEvent.changes.forEach { it.consume() }
        }
    }
}

suspend fun LazyListState.scrollToCenteredItem(
    index: Int,
    itemSize: Float
) {
    val screenWidth = ScreenUtils.getScreenWidth()
    // With a screen width of 1080 and an item size of 200, the offset is -(880)/2 = -440, which
    // leaves equal space of 440 on either side of the item.
    val offset = -(screenWidth - itemSize) / 2
    val fixedOffset = offset.roundToInt()
    this.scrollToItem(
        index = index,
        scrollOffset = fixedOffset
    )
}
