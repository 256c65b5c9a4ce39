package com.garviria.renrenex.sharemenu

import com.garviria.renrenex.model.collage.CollageGroup
import io.reactivex.Observable

interface ShareMenuView {

    /**
     * Set Collage for display.
     */
    fun setCollage(collageProject: CollageGroup)

    /**
     * Observe index change of PageCollage picker.
     */
    fun observePageIndex(): Observable<Int>

    fun release()

    /**
     * Close clicks.
     */
    fun observeCloseClicks(): Observable<out Any>

    /**
     * Edit clicks.
     */
    fun observeEditClicks(): Observable<out Any>

    /**
     * Is collage view playing animation on GIF/Template?
     */
    fun isPlaying(): Boolean

    /**
     * Observe playback end of all animation items in the collage.
     */
    fun observePlaybackFinished() : Observable<out Any>

    /**
     * Meant to be called from the host's matching lifecycle callbacks.
     */
    fun onPause()
    fun onResume()
    fun setEditButtonVisible(show: Boolean)
    fun setWatermarkVisible(show: Boolean)

    /**
     * Watermark clicks.
     */
    fun observeWatermarkClicks(): Observable<out Any>
}
