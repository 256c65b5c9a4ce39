/*
 * Orders groups of scraps by a single key each. The key is either the group index, the lowest z,
 * the distance from the group bound's center to the collage center, or an edge or center
 * coordinate of the group's bounding rectangle. Each subtype supplies sortKey, and the base
 * compare orders ascending by that key. Callers reverse or chain these comparators to get
 * descending or multi-key orders. ScrapGroupInfoForSort is the single input type that all of the
 * subtypes read from.
 */
package com.garviria.renrenex.pickers.animation.builtin.factory

import com.garviria.common.CBPointF
import com.garviria.common.CBRectF

sealed class ScrapComparator<T : Comparable<T>> : Comparator<ScrapComparator.ScrapGroupInfoForSort> {
    object GroupComparator : ScrapComparator<Int>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Int = info.groupIndex
    }

    object ZComparator : ScrapComparator<Int>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Int = info.minZ
    }

    /**
     * This is a class rather than an object because it holds the collage center, so each center
     * needs its own instance.
     */
    class DistanceToCenterComparator(
        private val collageCenter: CBPointF,
    ) : ScrapComparator<Float>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Float =
            CBPointF(info.groupBound.centerX(), info.groupBound.centerY()).distance(collageCenter)
    }

    object TopComparator : ScrapComparator<Float>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Float = info.groupBound.top
    }

    object CenterYComparator : ScrapComparator<Float>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Float = info.groupBound.centerY()
    }

    object BottomComparator : ScrapComparator<Float>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Float = info.groupBound.bottom
    }

    object LeftComparator : ScrapComparator<Float>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Float = info.groupBound.left
    }

    object CenterXComparator : ScrapComparator<Float>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Float = info.groupBound.centerX()
    }

    object RightComparator : ScrapComparator<Float>() {
        override fun sortKey(info: ScrapGroupInfoForSort): Float = info.groupBound.right
    }

    /**
     * Describes one group of scraps: its position among the groups, the member ids, the rectangle
     * bounding the group, and the smallest z among its members.
     */
    data class ScrapGroupInfoForSort(
        val groupIndex: Int,
        val ids: List<String>,
        val groupBound: CBRectF,
        val minZ: Int
    )

    abstract fun sortKey(info: ScrapGroupInfoForSort): T

    /**
     * Equal keys return 0, which leaves ties to any comparator chained after this one.
     */
    override fun compare(o1: ScrapGroupInfoForSort, o2: ScrapGroupInfoForSort): Int {
        return sortKey(o1).compareTo(sortKey(o2))
    }
}
