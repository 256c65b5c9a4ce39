/*
 * Counts photos in three shape buckets. fromAspectRatio places one ratio in exactly one bucket,
 * empty gives all zeros, and plus adds bucket by bucket so single counts can be folded into a
 * total.
 */
package app.scrap

data class PhotoAspectRatioCount(
    val portrait: Int = 0,
    val landscape: Int = 0,
    val square: Int = 0
) {
    operator fun plus(that: PhotoAspectRatioCount): PhotoAspectRatioCount {
        return PhotoAspectRatioCount(
            this.portrait + that.portrait,
            this.landscape + that.landscape,
            this.square + that.square
        )
    }

    fun total(): Int {
        return portrait + square + landscape
    }

    companion object {
        fun empty(): PhotoAspectRatioCount {
            return PhotoAspectRatioCount(0, 0, 0)
        }

        /**
         * Ratios from 0.9 to 1.1 inclusive count as square. So does NaN, because both comparisons
         * are false for it; e.g. 0.95 gives square and 1.2 gives landscape.
         */
        fun fromAspectRatio(aspectRatio: Float): PhotoAspectRatioCount {
            val portraitCount = if (aspectRatio < 0.9f) 1 else 0
            val landscapeCount = if (aspectRatio > 1.1f) 1 else 0
            val squareCount = if (portraitCount != 0 || landscapeCount != 0) {
                0
            } else {
                1
            }

            return PhotoAspectRatioCount(
                portraitCount,
                landscapeCount,
                squareCount
            )
        }
    }
}
