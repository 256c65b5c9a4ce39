/*
 * Computes the z-values that ZOrderComparator uses to order scrap widgets. The original z is the
 * widget's positioning z. The effective z drops to 0 for background image scraps, for widgets with
 * a scrap index, and for stickers whose parent has a scrap index. Otherwise it equals the original
 * z.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

/**
 * Extensions for z-value management for [ScrapWidget]s.
 */

fun ScrapWidget.getOriginalZ(): Int =
    originalZ(this)

fun ScrapWidget.getEffectiveZ(): Int =
    parentZ(this)

/**
 * Returns true if this is a [StickerWidget] whose parent widget has a scrap index.
 */
fun ScrapWidget.isGroupChildHidden(): Boolean =
    isFirstGroupChildHidden(this)

private fun originalZ(widget: ScrapWidget) =
    widget.positioning.z

private fun parentZ(widget: ScrapWidget) =
    when {
        // Any one of these three cases yields 0. For example, a sticker at z 5 whose parent has a
        // scrap index gets 0 and sorts below every scrap with a positive effective z.
        isBackgroundScrap(widget) -> 0
        widget.hasScrapIndex() -> 0
        isFirstGroupChildHidden(widget) -> 0
        else -> originalZ(widget)
    }

private fun isBackgroundScrap(widget: ScrapWidget) =
    when (val scrap = widget.scrap) {
        is ImageScrapModel -> scrap.isBackground
        else -> false
    }

private fun isFirstGroupChildHidden(widget: ScrapWidget): Boolean =
    when (widget) {
        is StickerWidget -> {
            // A missing parent reference or an empty one both give false.
            val firstChild = widget.parentRef?.valueOrNull
            firstChild?.hasScrapIndex() ?: false
        }
        else -> false
    }
