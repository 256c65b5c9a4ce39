/*
 * Resolves a presenter to the ScrapWidget it stands for, unwrapping holders and relays, or returns
 * null for any other type or an empty value.
 */
package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import editor.contextmenu.ContextMenuHintController

/**
 * Related presenters are convertible to ScrapWidget.
 */
fun CollageScrap.toScrapWidget(getStickerStratum: Boolean = false) = when (this) {
    is ScrapWidget -> this
    is PlaceholderButtonWidget -> scrapWidget
    is TextHandleBarPresenter -> currentWidget.value as? ScrapWidget
    is MagicDotSensePresenter -> widgetRelay.value as? ScrapWidget
    is StickerWidget -> {
        // With getStickerStratum set, a sticker pinned to a parent resolves to that parent.
        // Otherwise the sticker resolves to itself.
        if (getStickerStratum && parentRef.isPresent()) {
            parentRef.valueOrNull
        } else {
            this
        }
    }

    is ContextMenuHintController -> widgetState.value.valueOrNull
    else -> null
}
