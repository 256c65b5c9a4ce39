/*
 * Hands out palette swatches in shuffled rounds, so a colour repeats only after every distinct one
 * has been used. Construction keeps one swatch per hue band through filterDistinct, then init
 * fills the queue. nextSwatch takes from the front under a lock and refills with a fresh shuffle
 * of the distinct set whenever the queue is empty.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer

import com.garviria.renrenex.imageanalyzer.ColorPalette
import com.garviria.renrenex.imageanalyzer.Swatch
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

class ColorPaletteQueue(
    palette: ColorPalette,
) {
    companion object {
        /**
         * Minimum gap in toHsl()[0] for two swatches to both be kept. For example, hues 30 and 38
         * collapse to whichever is more saturated.
         */
        const val CRITICAL_DIFFERENCE = 10f
    }

    private val distinctSwatches: List<Swatch> = filterDistinct(palette.swatches)

    private val queue: MutableList<Swatch> = mutableListOf()

    private val lock = ReentrantLock()

    // Keeps swatches in descending saturation order, skipping any whose hue is too close to one already kept.
    private fun filterDistinct(swatches: List<Swatch>): List<Swatch> {
        // Because sorting comes first, the more saturated of two close hues is the one kept. Each
        // candidate is compared against every swatch already kept, not only the last.
        return swatches.sortedWith(PaletteComparator())
            .fold(mutableListOf()) { distinctSwatches, swatch ->
                if (distinctSwatches.isEmpty() ||
                    distinctSwatches.none { distinctSwatch ->
                        abs(distinctSwatch.color.toHsl()[0] - swatch.color.toHsl()[0]) < CRITICAL_DIFFERENCE
                    }
                ) {
                    distinctSwatches.add(swatch)
                }
                distinctSwatches
            }
    }

    private fun refill() {
        queue.clear()
        queue.addAll(distinctSwatches.shuffled())
    }

    fun nextSwatch(): Swatch {
        // Holding the lock makes the empty check, refill and removal one step when several threads
        // call this.
        lock.withLock {
            if (queue.isEmpty()) {
                refill()
            }
            return queue.removeFirst()
        }
    }

    /**
     * This must follow the property declarations, because initializers run in order and refill
     * needs distinctSwatches and queue to be set.
     */
    init {
        refill()
    }

    private class PaletteComparator : Comparator<Swatch> {
        override fun compare(
            o1: Swatch,
            o2: Swatch,
        ): Int {
            // Swapping the arguments orders swatches from highest to lowest toHsl()[1].
            return o2.color.toHsl()[1].compareTo(o1.color.toHsl()[1])
        }
    }
}
