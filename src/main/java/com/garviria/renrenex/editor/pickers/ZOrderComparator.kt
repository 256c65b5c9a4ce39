package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.widget.ScrapWidget

/**
 * Orders scraps by effective z-value, highest first. Background scraps get an effective z-value of 0.
 * Scraps with the same effective z-value are ordered by their original z-value, highest first.
 */
internal class ZOrderComparator : Comparator<ScrapWidget> {
    override fun compare(o1: ScrapWidget, o2: ScrapWidget): Int {
        val effectiveZO1 = o1.getEffectiveZ()
        val effectiveZO2 = o2.getEffectiveZ()

        // Effective z decides first, highest first. Only on a tie does original z break it, also
        // highest first. For example, z 5 sorts before a background scrap of z 9, since the
        // background's effective z is 0.
        return if (effectiveZO1 > effectiveZO2) {
            -1
        } else if (effectiveZO1 == effectiveZO2) {
            // The later one, the higher priority.
            o2.getOriginalZ() - o1.getOriginalZ()
        } else {
            1
        }
    }
}
