/*
 * Describes a video clip's source and its trim window in milliseconds. Its factories give either
 * an untrimmed model or one capped at 30 seconds.
 */
package com.garviria.renrenex.model.collage.scrap

data class VideoModel(
    val sourceUrl: String,
    val isMute: Boolean,
    val trimStartMs: Int,
    val trimEndMs: Int,
    val timeScale: Int,
) {
    /**
     * This is zero for models made by create, since both trim bounds start at 0.
     */
    val durationMs
        get() = trimEndMs - trimStartMs

    companion object {

        internal const val MAX_DURATION = 30L * 1000

        @JvmOverloads
        fun create(sourceUrl: String): VideoModel {
            return VideoModel(
                sourceUrl = sourceUrl,
                isMute = false,
                trimStartMs = 0,
                trimEndMs = 0,
                timeScale = 0,
            )
        }

        /**
         * Durations above MAX_DURATION are clamped: 45000 gives a trimEndMs of 30000, while 12000
         * stays 12000.
         */
        fun createWithDuration(sourceUrl: String, durationInMilliSecond: Long): VideoModel {
            return VideoModel(
                sourceUrl = sourceUrl,
                isMute = false,
                trimStartMs = 0,
                trimEndMs = if (durationInMilliSecond > MAX_DURATION)
                    MAX_DURATION.toInt()
                else durationInMilliSecond.toInt(),
                timeScale = 0,
            )
        }
    }
}
