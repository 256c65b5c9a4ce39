/*
 * Lists the display modes of a collage view, each fixing six flags: draw for output, watermark,
 * animated-image playback, video playback, touch, and pause on start.
 */
package com.garviria.renrenex.collageview

enum class CollageViewMode(
    val drawForOutput: Boolean,
    val enableWatermark: Boolean,
    val enableAnimatedImagePlayback: Boolean,
    val enableVideoPlayback: Boolean,
    val enableTouch: Boolean,
    val shouldPauseOnStart: Boolean = false
) {
    /**
     * DrasaLor is the only mode with the watermark enabled, and one of only two modes, with Demo,
     * that accept touch.
     */
    DrasaLor(
        drawForOutput = false,
        enableWatermark = true,

        enableAnimatedImagePlayback = true,
        enableVideoPlayback = true,

        enableTouch = true
    ),

    // Demo allows full touch gesture edits, but has no watermark
    Demo(
        drawForOutput = false,
        enableWatermark = false,

        enableAnimatedImagePlayback = true,
        enableVideoPlayback = true,

        enableTouch = true
    ),

    /**
     * ColorEditor is the only mode that plays animated images but not video.
     */
    ColorEditor(
        drawForOutput = true,
        enableWatermark = false,

        enableAnimatedImagePlayback = true,
        enableVideoPlayback = false,

        enableTouch = false
    ),

    /**
     * ShareMenuPreview is the only mode that overrides shouldPauseOnStart; every other mode keeps
     * the default false.
     */
    ShareMenuPreview(
        drawForOutput = true,
        enableWatermark = false,
        enableAnimatedImagePlayback = true,
        enableVideoPlayback = true,
        enableTouch = false,
        shouldPauseOnStart = true
    ),

    ShareMenuMultiPagePreview(
        drawForOutput = true,
        enableWatermark = false,
        enableAnimatedImagePlayback = true,
        enableVideoPlayback = true,
        enableTouch = false
    ),
}
