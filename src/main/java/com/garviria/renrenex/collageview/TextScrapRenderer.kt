/*
 * Draws a text scrap on a canvas by mirroring its widget's observable properties into a
 * TextElement that does the layout and drawing. Each widget stream is observed on the render
 * scheduler and either just invalidates or goes through commitTextModel, which refreshes layout
 * and pushes the new bounds back to the widget. Fill and stroke colours may be textures that load
 * asynchronously, and the typeface loads on the IO scheduler with retries. Three loading flags,
 * set false as each of these settles, together drive setLoading. When selected, drawing adds a
 * debug overlay, and the handle bar and selection frame are drawn on top.
 */
package com.garviria.renrenex.collageview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.Typeface
import android.text.TextUtils
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.typeface.source.FontRepository2
import com.garviria.util.formatMemorySize
import com.garviria.util.android.ext.drawTextLines
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logIssue
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoObservable
import com.garviria.util.ServiceLocator
import itemstate.ItemState
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import java.util.Locale
import java.util.concurrent.TimeUnit
import text.render.TextElement

/**
 * This is a helper class for displaying the TextScrapModel
 */
class TextScrapRenderer(
  widget: TextScrapWidget,
  parent: CollageView?,
  renderScheduler: Scheduler,
  private val screenDensityDpi: Int,
  private val resourcerManager: ResourcerManager,
  private val renderMode: RenderMode
) :
  CollageScrapRenderer<TextScrapWidget>(widget, parent, renderScheduler) {

  companion object

  /**
   * Shared by the debug overlay and the selection frame; each drawing path resets colour, style
   * and width before use.
   */
  private val paint: Paint by lazy { Paint() }
  /**
   * Holds only the typeface-load subscription, so a new load or detaching cancels the one in
   * flight.
   */
  private val subscriptions = CompositeDisposable()
  /**
   * Accumulates one visibility subscription per bindHandleBar call until unbindHandleBar clears
   * them.
   */
  private val handleBarSubscriptions = CompositeDisposable()
  private var handleBarView: TextHandleBarHighlight? = null
  //for observing fonts
  private val fontSource: FontRepository2 by lazy {
    ServiceLocator.get(FontRepository2::class.java)
  }
  /**
   * Each loading flag starts true and recomputes the combined loading state whenever it is
   * assigned, so the scrap stays loading until colour, background and font have each settled,
   * successfully or not.
   */
  private var colorLoading: Boolean = true
    set(value) {
      field = value
      updateLoadingState()
    }
  private var bgLoading: Boolean = true
    set(value) {
      field = value
      updateLoadingState()
    }
  private var fontLoading: Boolean = true
    set(value) {
      field = value
      updateLoadingState()
    }

  /**
   * Once set, drawAbove keeps drawing the text even after loading has finished.
   */
  private var forceRendered: Boolean = false
  private val textModel: TextElement
  private var typeface: Typeface? = null

  /**
   * The paint is prepared up front only for a renderer created while already selected.
   */
  init {
    if (isSelected) initPaint()

    val scrapModel = scrapWidget.scrap as TextScrapModel
    val scrapWidth = scrapModel.size.width
    // The TextElement is seeded from the stored model and refreshed once, so bounds are valid
    // before the first updateBounds below.
    val textModel = TextElement().apply {
      setWidth(scrapWidth)
      setTextSize(scrapModel.textModel.font.pointSize)
      setTextContent(scrapModel.textModel.text)
      setAlignment(scrapModel.textModel.alignment)
      setStrokeColor(scrapModel.textModel.borderColor)
      setStrokeEnabled(scrapModel.textModel.hasBorder)
      refresh()
    }
    this.textModel = textModel

    // Only the field is set here; the TextElement gets its typeface later from loadTypeface.
    typeface = Typeface.DEFAULT
    setLoading(true)
    updateBounds()
    updateMatrices()
  }

  override val order: Int get() = 0
  override fun onInitialize() {}

  private fun rescaleBitmapToScreenDensity(bm: Bitmap): Bitmap {
    // Scales from the bitmap's own density to the screen's, e.g. a 100x50 bitmap at 160 dpi on a
    // 480 dpi screen becomes 300x150; the int conversion truncates fractional sizes.
    val screenDensity = screenDensityDpi.toFloat() / bm.density
    return Bitmap.createScaledBitmap(
      bm,
      (bm.width * screenDensity).toInt(),
      (bm.height * screenDensity).toInt(),
      true
    )
  }

  fun bindHandleBar(textHandleBarHighlight: TextHandleBarHighlight) {
    handleBarView = textHandleBarHighlight
    // Any visibility change of the bound bar triggers a redraw.
    handleBarView?.visibilityChanges?.subscribe { invalidate() }
      ?.addTo(handleBarSubscriptions)
  }

  fun markForceRender() {
    forceRendered = true
  }

  override fun onAttached() {
    super.onAttached()

    val disposeByLifecycle = disposables

    // A scrap whose width differs from its measured text width is treated as custom-sized and made
    // non-interactive.
    scrapWidget.isInteractive = !hasCustomSize()

    scrapWidget.observeSize()
      .distinctUntilChanged()
      .observeOn(renderScheduler)
      .subscribe {
        // Only the width is taken; the height is recomputed from the laid-out text, truncated to
        // an int, and written back to the scrap only when it differs.
        val (width) = it
        textModel.setWidth(width)
        textModel.refresh()

        val h = textModel.bounds.height.toInt()
        if (scrapWidget.scrap.height != h) scrapWidget.scrap.size = scrapWidget.scrap.size.copy(height = h.toFloat())

        commitTextModel()
      }
      .addTo(disposeByLifecycle)

    // Position changes are debounced by 300 ms, but startWith applies the current positioning at
    // once; the text is scaled by the inverse, e.g. a scale of 2 gives 0.5.
    scrapWidget.observePositioning()
      .debounce(300L, TimeUnit.MILLISECONDS)
      .startWith(scrapWidget.positioning)
      .observeOn(renderScheduler)
      .subscribe {
        textModel.setScale(1.0f / it.scale)
        invalidate()
      }
      .addTo(disposeByLifecycle)

    scrapWidget.text.observe()
      .observeOn(renderScheduler)
      .subscribe {
        textModel.setTextContent(it)
        commitTextModel()
      }
      .addTo(disposeByLifecycle)

    scrapWidget.font.observe()
      .observeOn(renderScheduler)
      .subscribe {
        val (fontName, fontSize) = it
        textModel.setTextSize(fontSize)
        // Text size is set at once, while the typeface arrives asynchronously and commits layout
        // itself.
        loadTypeface(fontName)
      }
      .addTo(disposeByLifecycle)

    // switchMap drops a texture still loading when a newer colour arrives, so only the latest
    // value is applied; errors also clear the flag so loading cannot stay stuck.
    scrapWidget.fillColor.observe()
      .switchMap { createColorObservable(it) }
      .observeOn(renderScheduler)
      .subscribe({
        it.fold({ color ->
          textModel.setTextColor(color)
        }, { bitmap ->
          textModel.setTextTexture(bitmap)
        })

        colorLoading = false
        invalidate()
      }, {
        recordException(it)
        colorLoading = false
      })
      .addTo(disposeByLifecycle)

    scrapWidget.strokeColor.observe()
      .switchMap { createColorObservable(it) }
      .observeOn(renderScheduler)
      .subscribe({
        it.fold({ color ->
          textModel.setFillColor(color)
        }, { bitmap ->
          textModel.setFillUsingFillTexture(bitmap)
        })

        bgLoading = false
        invalidate()
      }, {
        recordException(it)
        bgLoading = false
      })
      .addTo(disposeByLifecycle)

    scrapWidget.underlined.observe()
      .observeOn(renderScheduler)
      .subscribe {
        textModel.setStrokeEnabled(it)
        invalidate()
      }
      .addTo(disposeByLifecycle)

    scrapWidget.alignment.observe()
      .observeOn(renderScheduler)
      .subscribe {
        textModel.setStrokeColor(it)
        invalidate()
      }
      .addTo(disposeByLifecycle)

    scrapWidget.placeholder.observe()
      .observeOn(renderScheduler)
      .subscribe {
        textModel.setAlignment(it)
        textModel.refresh()
        invalidate()
      }
      .addTo(disposeByLifecycle)

    scrapWidget.lineSpacing.observe()
      .observeOn(renderScheduler)
      .subscribe {
        textModel.setBending(it)

        commitTextModel()
      }
      .addTo(disposeByLifecycle)

    scrapWidget.letterSpacing.observe()
      .observeOn(renderScheduler)
      .subscribe {
        textModel.setLetterSpacing(it)

        if (scrapWidget.isInteractive) {
          // Interactive: only redraw
          invalidate()
        } else {
          // Otherwise refresh the text model and keep the widget's bounds in sync
          commitTextModel()
        }
      }
      .addTo(disposeByLifecycle)

    // Unlike the other streams this one is not moved to the render scheduler, so invalidate runs
    // on the emitting thread.
    scrapWidget.enabledSubject.asObservable()
      .subscribe { invalidate() }
      .addTo(disposeByLifecycle)
  }

  override fun onDetached() {
    super.onDetached()
    subscriptions.clear()
  }

  override fun drawAbove(canvas: Canvas) {
    // Draws while still loading or when forced; a forced draw after loading has finished is
    // reported with the three loading flags.
    if (!isLoaded || forceRendered) {
      if (isLoaded) {
        logIssue(
          DebugException("text scrap force rendered"),
          Logger.Level.ERROR
        ) {
          addCustom("color_loading", colorLoading)
          addCustom("bg_loading", bgLoading)
          addCustom("font_loading", fontLoading)
        }
      }
      canvas.save()
      // Text and overlay are drawn in scrap space, so overlay sizes are divided by scale to stay
      // constant on screen, e.g. at scale 2 the outline is 1.5 units wide.
      canvas.concat(currentMatrix)
      textModel.draw(canvas)

      val scale = scale
      if (isSelected) {
        // Opaque red outline plus a 50-unit cross at the scrap origin.
        paint.color = -0x10000
        paint.style = Style.STROKE
        paint.strokeWidth = 3f / scale
        canvas.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint)

        canvas.drawLine(-25f, 0f, 25f, 0f, paint)
        canvas.drawLine(0f, -25f, 0f, 25f, paint)

        paint.style = Style.FILL
        paint.textSize = 28f / scale
        val lineSpacing = paint.fontSpacing

        // Four debug lines start 3.5 line spacings above the top edge so they sit just above the
        // outline.
        canvas.drawTextLines(
          listOf(
            String.format(Locale.ENGLISH, "cx=%.3f, cy=%.3f", centerX, centerY),
            String.format(Locale.ENGLISH, "base w=%.3f, h=%.3f", width, height),
            String.format(Locale.ENGLISH, "scale=%.3f", scale),
            String.format(Locale.ENGLISH, "memory=%s", order.formatMemorySize())
          ),
          bounds.left.toFloat(),
          bounds.top - 3.5f * lineSpacing,
          lineSpacing,
          paint
        )
      }
      canvas.restore()

      // The handle bar is skipped while isDrawing is set, and is drawn with the transform matrix,
      // shifted by the clip bounds' left edge.
      if (!isDrawing) {
        canvas.drawWithSavedCanvas {
          canvas.concat(transformMatrix)
          canvas.translate(clipBounds.left.toFloat(), 0f)
          handleBarView?.draw(canvas)
        }
      }

      if (scrapWidget.isSmallerThanTouchArea && scrapWidget.hasSelectedIndex() && !isDrawing && isSelected) {
        canvas.drawSelectionFrame()
      }
    }
  }

  protected open fun updateBounds() {
    val bounds = textModel.bounds

    // hold bounds values to make sure its stored in int type properly
    bounds.run {
      // toInt truncates toward zero, e.g. left -3.7 becomes -3 and right 10.9 becomes 10.
      this@TextScrapRenderer.bounds.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }
  }

  private fun commitTextModel() {
    // Layout must be refreshed before reading bounds; the widget receives a copy so later changes
    // to the TextElement's bounds do not reach it.
    textModel.refresh()
    scrapWidget.boundsRelay.accept(textModel.bounds.copy())
    updateBounds()
    updateClipBounds()
    invalidate()
  }

  private fun updateLoadingState() {
    setLoading(colorLoading || bgLoading || fontLoading)
  }

  /**
   * Load a typeface from [fontSource] and apply it to [textModel] when available.
   * Decides retry attempts based on [RenderMode] and logs if still missing after retries.
   */
  private fun loadTypeface(fontName: String) {
    // Cancels any earlier font load so only the latest font name can be applied.
    subscriptions.clear()

    // Decide retry count by render policy:
    // - General rendering => 5 retries
    // - Preview / Export => fail-fast (0 retries)
    val retryCountLimit = when (renderMode) {
      RenderMode.Default -> 5
      RenderMode.Preview, RenderMode.Export -> 0
    }

    // Each failure is paired with the next number from 1 to retryCountLimit + 1; with a limit of
    // 5, the fifth failure is paired with 5 and rethrown, so at most five attempts are made, and
    // with 0 the first failure is rethrown.
    fun retryOrRethrow(throwable: Throwable, retryCount: Int): Int {
      // Rethrow once retryCountLimit retries are used up
      if (retryCount >= retryCountLimit) throw throwable
      return retryCount
    }

    Observable
      .just(0)
      .map {
        // Each attempt blocks its IO thread for at most one second; retries start 500 ms after a
        // failure.
        fontSource.getTypeface(fontName)
          .timeout(1000L, TimeUnit.MILLISECONDS)
          .blockingGet()
          .let { Opt(it) }
      }
      .retryWhen { ob ->
        ob.zipWith(Observable.range(1, retryCountLimit + 1), BiFunction(::retryOrRethrow))
          .delay(500L, TimeUnit.MILLISECONDS)
      }
      .subscribeIoObservable()
      .observeOn(renderScheduler)
      .doOnNext {
        // Only an empty result is logged; a final error is turned into an empty result afterwards,
        // without a log.
        if (!it.isPresent()) {
          logIssue(
            DebugException("Cannot find font - $fontName"),
            Logger.Level.ERROR,
            null
          )
        }
      }
      .onErrorReturnItem(Opt.empty())
      .subscribe { l ->
        fontLoading = false
        l.fold(
          {
            // Commits only when the typeface actually changed, avoiding a needless relayout; an
            // empty result falls back to the default typeface.
            if (it !== textModel.typeface) {
              textModel.setTypeface(it)
              commitTextModel()
            }
          },
          {
            textModel.setTypeface(Typeface.DEFAULT)
            commitTextModel()
          }
        )
      }
      .let { subscriptions.add(it) }
  }

  /**
   * Draws the widget's own bounds in green at a fixed 3 px width, rotated about the widget's
   * centre point, without the scrap's matrix.
   */
  private fun Canvas.drawSelectionFrame() {
    paint.color = Color.GREEN
    paint.style = Style.STROKE
    paint.strokeWidth = 3f
    drawWithSavedCanvas {
      val centerX = scrapWidget.positioning.point.x
      val centerY = scrapWidget.positioning.point.y

      translate(centerX, centerY)
      rotate(scrapWidget.positioning.rotateInDegree)

      val bounds = scrapWidget.bounds

      this@drawSelectionFrame.drawRect(
        bounds.left - centerX,
        bounds.top - centerY,
        bounds.right - centerX,
        bounds.bottom - centerY,
        paint
      )
    }
  }

  /**
   * Null or empty URLs fail at once; otherwise only the first BitmapHolder emitted is kept, its
   * bitmap is rescaled to screen density, and no emission fails the Single.
   */
  private fun loadTextureBitmap(textureUrl: String?): Single<Bitmap> {
    return when {
      textureUrl == null -> return Single.error(IllegalArgumentException("textureUrl is null"))
      textureUrl.isEmpty() -> return Single.error(IllegalArgumentException("textureUrl is empty"))
      else -> ImageRenderer.run { resourcerManager.loadImage(textureUrl, DisplaySize.UnsetDisplaySize, renderMode) }
        .filter { it is BitmapHolder }
        .map { it as BitmapHolder }
    }.firstOrError()
      .map { it.data }
      .map { rescaleBitmapToScreenDensity(it) }
  }

  private fun createColorObservable(color: TexturableColor): Observable<ItemState<Int, Bitmap>> {
    // A texture URL that is null or empty means a plain colour; a texture that fails to load is
    // recorded and replaced by colour 0, so the stream does not error.
    return if (TextUtils.isEmpty(color.textureUrl)) {
      Observable.just(ItemState.Color<Int, Bitmap>(color.color))
    } else {
      loadTextureBitmap(color.textureUrl)
        .map { ItemState.Image<Int, Bitmap>(it) as ItemState<Int, Bitmap> }
        .doOnError { recordException(it) }
        .onErrorReturnItem(ItemState.Color<Int, Bitmap>(0))
        .toObservable()
    }
  }

  /**
   * A width of 0 never counts as custom.
   */
  fun hasCustomSize(): Boolean = width != 0f && width != textModel.measureWidth()

  fun unbindHandleBar() {
    // Clears every visibility subscription added by bindHandleBar, then forgets the bar so
    // drawAbove stops drawing it.
    handleBarSubscriptions.clear()
    handleBarView = null
  }

  private fun initPaint() {
    paint.style = Style.STROKE
    paint.color = -0x10000
    paint.textSize = 28f
    paint.strokeWidth = 3f
  }
}
