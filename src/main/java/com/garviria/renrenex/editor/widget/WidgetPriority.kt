/*
 * Orders hit-testable widgets for touch handling. Each widget gets a tier, and higher tiers sort
 * first. Ties inside a tier are broken by type rank for High, z order for Normal and slot rank for
 * Low. Scraps and placeholder buttons take their tier from their scrap's state. That check can
 * look up the scrap they stick to in the presenter's widgetList, which is why the comparator is
 * bound to a presenter.
 */
package com.garviria.renrenex.editor.widget

import editor.contextmenu.ContextMenuHintController

enum class WidgetPriority(val priority: Int) {
    High(3),
    Normal(2),
    Low(1),
    NotTouchable(0),
    ;

    companion object ComparatorFactory {
        /**
         * The presenter is captured so that scrap tiers can be resolved against its widgetList.
         */
        fun comparatorFor(collageWidget: CollageWidgetPresenter): Comparator<HitTestable> =
            Comparator<HitTestable> { w1, w2 -> collageWidget.comparePriority(w1, w2) }

        /**
         * Compares two widgets / presenters by their priority
         * Higher priority items will come first when sorted, meaning an ascending list will be the
         * highest priority first.
         */
        private fun CollageWidgetPresenter.comparePriority(w1: HitTestable, w2: HitTestable): Int {
            // Get rough priority
            val priorityDiff = priorityOf(w1).priority - priorityOf(w2).priority

            // If rough priority category is the same, compare below
            return when {
                // Compare by real priority
                priorityDiff == 0 -> when (priorityOf(w1)) {
                    // Descending type rank, so magic-dot and text-handle presenters (rank 2) come
                    // before the watermark (rank 1).
                    High -> typeComparator.compare(w1, w2)
                    // Higher z key comes first.
                    Normal -> zOrderComparator.compare(w1, w2)
                    // Higher slot rank comes first.
                    Low -> slotOrderComparator.compare(w1, w2)
                    // Untouchable items tie, so a stable sort keeps their input order.
                    NotTouchable -> 0
                }
                // High to low descending order
                else -> -priorityDiff
            }
        }

        /**
         * Fixed types map straight to a tier. Any type not listed is NotTouchable.
         */
        private fun CollageWidgetPresenter.priorityOf(r: HitTestable): WidgetPriority {
            return when (r) {
                is MagicDotSensePresenter,
                is TextHandleBarPresenter,
                is WatermarkHitArea,
                -> High
                is StickerPinController,
                is ContextMenuHintController,
                -> Normal
                is TrashCanController, is CollageSlotController, -> Low
                is ParentScrap -> scrapPriorityOf(r)
                is PlaceholderButtonWidget -> scrapPriorityOf(r)
                else -> NotTouchable
            }
        }

        private fun CollageWidgetPresenter.scrapPriorityOf(r: HitTestable): WidgetPriority {
            val scrapWidget = when (r) {
                is ParentScrap -> r
                is PlaceholderButtonWidget -> r.scrapWidget
                else -> return NotTouchable
            }

            val scrap = scrapWidget.scrap

            // This is true only when the widget found by scrapId has a frame slot. If no widget
            // matches, the scrap is not treated as anchored.
            val isStickingToAnchor = when {
                scrap.isStickingToAnyone ->
                    widgetList.firstOrNull { it.scrapId == scrap.stickTo }
                        ?.scrap?.hasFrameSlot()
                        ?: false
                else -> false
            }

            return when {
                // Frozen or anchored scraps drop out of touch entirely. Indexed scraps share the
                // Low tier with slots.
                scrap.isFrozen || isStickingToAnchor -> NotTouchable
                scrapWidget.hasScrapIndex() -> Low
                else -> Normal
            }
        }

        private val typeComparator: Comparator<HitTestable> = kotlin.Comparator<HitTestable> { w1, w2 -> w1.compareByType(w2) }

        private fun HitTestable.compareByType(rhs: HitTestable): Int {
            val lhs = this
            val lhsType = lhs.typeRank()
            val rhsType = rhs.typeRank()

            // Subtracting lhs from rhs gives descending order. For example, lhs 2 and rhs 1 gives
            // -1, so lhs sorts first.
            return rhsType - lhsType
        }

        private fun HitTestable.typeRank() = when {
            this is MagicDotSensePresenter || this is TextHandleBarPresenter -> 2
            this is WatermarkHitArea -> 1
            else -> 0
        }

        private val slotOrderComparator: Comparator<HitTestable> = kotlin.Comparator<HitTestable> { w1, w2 -> w1.compareBySlot(w2) }

        private fun HitTestable.compareBySlot(rhs: HitTestable): Int {
            val lhs = this

            val lhsType = lhs.slotRank()
            val rhsType = rhs.slotRank()

            return rhsType - lhsType
        }

        private fun HitTestable.slotRank() = when {
            this is CollageSlotController -> when {
                // A slot with a hit area (3) outranks scraps (2). Without one it ranks 1, below
                // scraps but above the trash can (0).
                this.hitAreaRelay.value.isPresent() -> 3
                else -> 1
            }
            this is ParentScrap || this is PlaceholderButtonWidget -> 2
            this is TrashCanController -> 0
            else -> -1
        }

        private val zOrderComparator = kotlin.Comparator<HitTestable> { w1, w2 -> w1.compareByZOrder(w2) }

        private fun HitTestable.compareByZOrder(rhs: HitTestable): Int {
            val lhs = this
            val lhsOrder = lhs.zOrderKey()
            val rhsOrder = rhs.zOrderKey()

            // If either side has no z key, the pair compares equal instead of being ordered.
            val dOrder = if (lhsOrder == null || rhsOrder == null) {
                0
            } else {
                rhsOrder - lhsOrder
            }
            return dOrder
        }

        /**
         * Scraps use even keys (2z) and pins and hints use odd keys (2z+1). At equal z, for
         * example z=4, a pin gets key 9 and a scrap gets 8, so the pin comes first.
         */
        private fun HitTestable.zOrderKey() = when (this) {
            is ParentScrap -> positioning.z * 2
            is PlaceholderButtonWidget -> scrapWidget.positioning.z * 2
            is StickerPinController -> stickerZIndex * 2 + 1
            is ContextMenuHintController -> getTargetZ() * 2 + 1
            else -> null
        }
    }
}
