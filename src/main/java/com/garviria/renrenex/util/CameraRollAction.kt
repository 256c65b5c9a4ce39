package com.garviria.renrenex.util

/**
 * Camera-roll picking defaults shared by the photo pickers.
 */
object CameraRollAction {
    /**
     * Videos that may be picked as videos when the caller sets no video limitation; later videos
     * are taken as still images.
     */
    const val defaultMaxVideoCount = 1
}
