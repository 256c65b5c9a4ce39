/*
 * Draws one random scale factor and one signed offset, passes each scrap through scaleAround and
 * translateBy with them, and returns the collage it was given. The work sits in a Single, so it
 * runs only on subscription.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.util.scaleAround
import com.garviria.renrenex.editor.util.translateBy
import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single
import java.util.Random

class JitterDecorator : CollageProcessor {
    private val random = Random()

    private fun jitterScraps(collage: Collage): Collage {

        // nextInt(100) yields 0 to 99, so the factor lies between 0.901 and 1; a draw of 50 gives
        // 0.95.
        val scrapScaleFactor = 1 - random.nextInt(100) / 1000f
        val xSign = if (random.nextBoolean()) 1 else -1
        val ySign = if (random.nextBoolean()) 1 else -1
        // Each offset lies between 0 and 9.9 in size, with its sign drawn on its own, for example
        // 37 and a negative sign give -3.7.
        val xFactor = random.nextInt(100) / 10f * xSign
        val yFactor = random.nextInt(100) / 10f * ySign

        val scaledScraps = collage.scraps.map { scrap ->
            scrap.scaleAround(scrap.positioning.point, scrapScaleFactor)
                .translateBy(CBPointF(xFactor, yFactor))
        }

        return collage
    }

    override fun prepareCollage(collage: Collage): Single<Collage> =
        Single.fromCallable { jitterScraps(collage) }
}
