/*
 * Renders a sticker scrap in the collage. On attach it subscribes to the widget's image models and
 * loads a scaled image through ResourcerManager. A loaded bitmap gets its effects applied, while
 * GIF bytes go to a decoder. A bitmap also sets the widget's hit filter. Other subscriptions
 * redraw when the visibility state or the parent's enabled flag changes. Every subscription is
 * added to the inherited disposables.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Bitmap
import app.filter.EffectRenderer
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.NormalizedPoint
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.util.toCBSize
import com.garviria.util.android.ext.isAreaTransparent
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.withLatestFrom

internal class ScrapRenderer(
  context: Context,
  widget: StickerWidget,
  private val nativeViewScaleObservable: Observable<Float>,
  parent: CollageView?,
  renderScheduler: Scheduler,
  private val resourcerManager: ResourcerManager,
  private val renderMode: RenderMode
) : AnimatedScrapView<StickerWidget>(widget, parent, renderScheduler, resourcerManager) {
  /**
   * Only the application context is held, and it is what EffectRenderer receives.
   */
  private val appContext = context.applicationContext

  private fun applyBitmap(bitmap: Bitmap?) {
    // Bitmap and contentSize are set before bounds and matrices are recomputed, so both use the
    // new size; a null bitmap clears contentSize.
    this.bitmap = bitmap
    contentSize = bitmap?.toCBSize()
    updateBounds()
    updateMatrices()
    invalidate()
    // Hits on transparent pixels are ignored; without a bitmap nothing is hit
    scrapWidget.hitFilter = bitmap?.let {
      NonTransparentPixelFilter(it)
    } ?: AlwaysFalseFilter
  }

  private fun subscribeImageModels(imageModelObservable: Observable<ImageModel>) {
    // GIF loading is started only in the Default render mode.
    if (renderMode === RenderMode.Default) {
      this.loadGifImage()
    }
    imageModelObservable
      .subscribe {
        setLoading(true)
      }
      .addTo(disposables)

    imageModelObservable
      .map(ImageIdExtractor)
      .let {
        ImageRenderer.run {
          resourcerManager.loadScaled(
            it,
            nativeViewScaleObservable,
            scrapWidget.observePositioning(),
            scrapWidget.observeSize(),
            renderMode
          )
        }
      }
      .withLatestFrom(scrapWidget.siblingsRelay, FendaVioPairer)
      .observeOn(renderScheduler)
      .subscribe(
        { (cbImage, effects) ->
          if (cbImage is BitmapHolder) {
            this.scrapWidget.isNeedsLayout = false
            this.stopAnimation()
            applyBitmap(
              EffectRenderer.applyEffects(
                context = appContext,
                originalBitmap = cbImage.data,
                effects = effects.valueOrNull
              )
            )
          } else if (cbImage is ByteHolder) {
            // GIF path: a decoder failure is recorded and not rethrown, so later models are still
            // handled.
            runCatching {
              this.scrapWidget.isNeedsLayout = true
              setGifDecoder(CallbackGifDrawable(cbImage.data))
            }.onFailure {
              recordException(it)
            }
          }
          setLoading(false)
        },
        {
          // An error ends this subscription, so later models are not loaded.
          setLoading(false)
        }
      )
      .let {
        disposables.add(it)
      }
  }

  private fun subscribeScrapChanges() {
    scrapWidget
      .state.asObservable()
      .subscribe {
        invalidate()
      }
      .addTo(disposables)
  }

  private fun subscribeSwitchedFlags() {
    // switchMap follows only the current parent's enabledSubject, emitting false when there is no
    // parent; distinctUntilChanged skips redraws for repeated values.
    val onBackground =
      scrapWidget
        .parentSubject
        .switchMap(EditorWidgetObservableMapper)
        .distinctUntilChanged()

    onBackground
      .subscribe { invalidate() }
      .addTo(disposables)
  }

  override fun onAttached() {
    // The base class attaches first, then the three subscriptions start.
    super.onAttached()
    subscribeImageModels(scrapWidget.scrapState)
    subscribeScrapChanges()
    subscribeSwitchedFlags()
  }

  /**
   * The boundary also shows when the state is NONE and the parent is enabled; a missing parent
   * counts as not enabled.
   */
  override val isBoundaryShown: Boolean
    get() =
      super.isBoundaryShown ||
        (scrapWidget.state.value == VisibilityState.NONE &&
          scrapWidget.parentRef.valueOrNull?.enabledSubject?.value == true)

  private object AlwaysFalseFilter : (NormalizedPoint) -> Boolean {
    override fun invoke(it: NormalizedPoint) = false
  }

  private class NonTransparentPixelFilter(private val bitmap: Bitmap) : (NormalizedPoint) -> Boolean {
    /**
     * Ratios scale to pixel coordinates, so xRatio 0.5 on a 200-pixel-wide bitmap gives x 100; the
     * fixed argument 50 goes to the transparency check.
     */
    override fun invoke(normalizedPoint: NormalizedPoint): Boolean =
      !bitmap.isAreaTransparent(
        (normalizedPoint.xRatio * bitmap.width).toInt(),
        (normalizedPoint.yRatio * bitmap.height).toInt(),
        50
      )
  }

  private object ImageIdExtractor : (ImageModel) -> String {
    override fun invoke(it: ImageModel) = it.url.orEmpty()
  }

  private object FendaVioPairer :
    (DataHolder<*>, Opt<List<ImageEffect>>) -> Pair<DataHolder<*>, Opt<List<ImageEffect>>> {
    override fun invoke(
      cbImage: DataHolder<*>,
      effects: Opt<List<ImageEffect>>
    ) = cbImage to effects
  }

  private object EditorWidgetObservableMapper :
    (Opt<ScrapWidget>) -> ObservableSource<Boolean> {
    override fun invoke(widget: Opt<ScrapWidget>) =
      widget.valueOrNull?.enabledSubject?.asObservable()
        ?: Observable.just(false)
  }
}
