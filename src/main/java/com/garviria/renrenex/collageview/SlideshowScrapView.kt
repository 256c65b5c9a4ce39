/*
 * Hosts a slideshow scrap. When playback is enabled, it attaches a slideshow player driven by the
 * widget's scrap events and size; otherwise it attaches a static overlay that renders the first
 * frame. The first scrap event binds and starts the player, later ones are queued as pending
 * configuration, and setPlaying resumes or pauses it once started. Subscriptions go into the base
 * class's disposable bag.
 */
package com.garviria.renrenex.collageview

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.native_.PlaybackControls
import com.garviria.renrenex.collageview.native_.DrasaLorWidget
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.pickers.slideshow.view.CBSlideshowView
import com.garviria.util.debug.recordException
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.addTo

/** Render slideshow widget. */
@SuppressLint("ViewConstructor")
class SlideshowScrapView(
  context: Context,
  firstFrameSlideshowScrapView: SlideshowScrapRenderer,
  slideshowScrapWidget: SlideshowScrapWidget,
  renderScheduler: Scheduler,
  resourcerManager: ResourcerManager,
  private val renderMode: RenderMode,
  transparentTealHighlightResource: TransparentTealHighlightResource
) : DrasaLorWidget(
  context,
  slideshowScrapWidget,
  renderScheduler,
  resourcerManager,
  transparentTealHighlightResource
), PlaybackControls {

  override var enablePlayback: Boolean = true
  private val firstFrameScrapView: SlideshowScrapRenderer = firstFrameSlideshowScrapView
  private val slideshowScrapWidget: SlideshowScrapWidget = slideshowScrapWidget
  private val resourcerManager: ResourcerManager = resourcerManager

  private var loading: Boolean = true
  private var playing: Boolean = true
    get() = field
  override var shouldPauseOnStart: Boolean = false

  private val slideshowView: CBSlideshowView = CBSlideshowView(context).apply {
    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
  }

  private val firstFrameView = ScrapViewOverlay(context, firstFrameSlideshowScrapView).apply {
    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
  }

  val isPlaying: Boolean
    get() = playing

  override fun isAttached(): Boolean = slideshowScrapWidget.visible

  override fun onAttach() {
    // The choice between live player and static overlay is made only here, so changing
    // enablePlayback later does not swap views.
    if (enablePlayback) {
      addView(slideshowView)
      subscribeToSlideshow()
    } else {
      addView(firstFrameView)
    }

    firstFrameScrapView.onAttached()
    super.onAttach()
  }

  override fun onDetach() {
    super.onDetach()

    slideshowView.release()
  }

  override fun release() {
  }

  override fun setLoading(value: Boolean) {
    loading = value
    // The widget's visible flag mirrors loading and is what isAttached reports, so
    // setLoading(false) after the first start clears it.
    slideshowScrapWidget.visible = value
  }

  override fun setPlaying(value: Boolean) {
    playing = value
    updateSlideshowPlayback()
  }

  override val scrapView: ScrapView<SlideshowScrapWidget>
    get() = firstFrameScrapView

  private fun updateSlideshowPlayback() {
    // Returns until the first scrap event starts the player; the start itself pauses only when
    // shouldPauseOnStart is set.
    if (!slideshowView.isStarted) return

    if (isPlaying) {
      slideshowView.resume()
    } else {
      slideshowView.pause()
    }
  }

  private fun subscribeToSlideshow() {
    // Passed to the player so it fetches each slide as a large bitmap in this view's render mode.
    val loadImage = { imgUrl: String ->
      ImageRenderer.run { resourcerManager.loadBitmap(imgUrl, DisplaySize.LARGE, renderMode) }
    }

    slideshowScrapWidget
      .scrapEvents
      .subscribe(
        {
          // Binds and starts on the first event; once started, later events go through
          // setPendingConfiguration rather than rebinding.
          if (!slideshowView.isStarted && enablePlayback) {
            slideshowView.bind(it, loadImage)
            slideshowView.start()
            if (shouldPauseOnStart) slideshowView.pause()
            setLoading(false)
          } else {
            slideshowView.setPendingConfiguration(it)
          }
          invalidate()
        },
        { e -> recordException(e) }
      ).addTo(disposableBag)

    // Size changes are applied on the render scheduler with fractional dimensions truncated, so
    // 199.7 becomes 199.
    slideshowScrapWidget
      .sizeRelay
      .observeOn(renderScheduler)
      .subscribe { size ->
        slideshowView.setCanvasSize(
          CBSize(
            size.width.toInt(),
            size.height.toInt()
          )
        )
      }.addTo(disposableBag)
  }
}
