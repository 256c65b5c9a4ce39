/*
 * Hosts a video scrap in one of two ways, depending on the enablePlayback flag and the widget's
 * enabled flag at attach time. When both are set, onAttach adds a live NativeVideoScrapView, loads
 * its source and keeps its mute state and trim range in step with the widget's video model.
 * Otherwise it adds a ScrapViewOverlay placeholder over the first-frame renderer. setPlaying
 * drives pause and resume. Detaching or releasing the view releases the player. shouldPauseOnStart
 * and enablePlayback only take effect if they are set before onAttach.
 */
package com.garviria.renrenex.collageview.native_

import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.garviria.renrenex.collageview.ImageScrapRenderer
import com.garviria.renrenex.collageview.ScrapView
import com.garviria.renrenex.collageview.ScrapViewOverlay
import com.garviria.renrenex.collageview.TransparentTealHighlightResource
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.image.elrodor.ResourcerManager
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.addTo

internal class PlaybackVideoScrapView(context: Context,
                             private val firstFrameVideoScrapView: ImageScrapRenderer,
                             private val videoScrapWidget: VideoScrapWidget,
                             renderScheduler: Scheduler,
                             resourcerManager: ResourcerManager,
                             private val transparentTealHighlightResource: TransparentTealHighlightResource)
    : DrasaLorWidget(
        context,
        videoScrapWidget,
        renderScheduler,
        resourcerManager,
        transparentTealHighlightResource
), PlaybackControls {


    private var loading: Boolean = false

    /**
     * Starts as true, and setPlaying forwards each change to the player right away, even if no
     * video has been loaded yet.
     */
    private var playingState = true

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun setPlaying(playing: Boolean) {
        playingState = playing
        updatePlayState()
    }

    override var shouldPauseOnStart: Boolean = false

    override var enablePlayback: Boolean = true

    /**
     * The player and the placeholder are both created up front, but onAttach adds only one of
     * them.
     */
    private val videoPlayerView = NativeVideoScrapView(context)
            .apply {
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }

    private val placeholderView = ScrapViewOverlay(context, firstFrameVideoScrapView)
            .apply {
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }

    override val scrapView: ScrapView<*>
        get() = firstFrameVideoScrapView

    private fun updatePlayState() {
        if(playingState) {
            videoPlayerView.resume()
        } else {
            videoPlayerView.pause()
        }
    }

    private fun bindVideoSource() {
        val sourceUrl = videoScrapWidget.videoScrap.videoModel.sourceUrl
        val mute = videoScrapWidget.videoScrap.videoModel.isMute
        // Source, mute state and the pause-on-start flag are read once here, at attach time; later
        // mute changes arrive through observeMute.
        videoPlayerView.loadVideo(sourceUrl, mute, shouldPauseOnStart)
    }

    private fun stopPlayer() {
        videoPlayerView.release()
    }

    private fun startObserving() {
        bindVideoSource()
        observeMute()
        observeSize()
    }

    /**
     * distinctUntilChanged forwards only real mute changes, so model updates to other fields do
     * not call setMute again.
     */
    private fun observeMute() {
        videoScrapWidget.videoScrap.videoModelSubject
                .observe()
                .map { it.isMute }
                .distinctUntilChanged()
                .subscribe {
                    videoPlayerView.setMute(it)
                }
                .addTo(disposableBag)
    }

    /**
     * Resends the loop range only when the trim start or the trim end changes.
     */
    private fun observeSize() {
        videoScrapWidget.videoScrap.videoModelSubject
                .observe()
                .map { it.trimStartMs to it.trimEndMs }
                .distinctUntilChanged()
                .subscribe {
                    videoPlayerView.setLoop(it.first, it.second, false)
                }
                .addTo(disposableBag)
    }

    /** Attached while the scrap is visible, like the slideshow scrap's view. */
    override fun isAttached(): Boolean = videoScrapWidget.visible

    override fun release() {
        stopPlayer()
    }

    override fun onAttach() {
        // Both flags are checked only here, so changing them after attach does not swap the child
        // views.
        if (enablePlayback && videoScrapWidget.enabled) {
            addView(videoPlayerView)
            startObserving()
        } else {
            addView(placeholderView)
        }

        // The first-frame renderer is notified in both branches, before the parent class's own
        // attach handling.
        firstFrameVideoScrapView.onAttached()
        super.onAttach()
    }

    override fun onDetach() {
        // The player is released even when the placeholder branch was taken and no video was ever
        // loaded.
        stopPlayer()
        super.onDetach()
    }
}
