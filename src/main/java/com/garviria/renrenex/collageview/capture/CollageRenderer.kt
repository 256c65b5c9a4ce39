/*
 * Renders a collage offscreen into a bitmap. setCollage must run first, because it builds the
 * views that renderToBitmap, allScrapsSkippable and release read, including the lateinit
 * background view. It prepares the collage, then creates views for unplaced scraps, grid slots,
 * slot-grouped placed scraps and the background. Every presenter it starts goes into activeTasks.
 * renderToBitmap scales the canvas and paints the background, grid groups, standalone scraps and
 * overlay in that order, and release stops the recorded presenters and detaches the views.
 */
package com.garviria.renrenex.collageview.capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.graphics.applyCanvas
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.BackgroundView
import com.garviria.renrenex.collageview.ScrapView
import com.garviria.renrenex.collageview.TextScrapRenderer
import com.garviria.renrenex.collageview.WidgetViewFactory
import com.garviria.renrenex.collageview.grid.GuideLineRenderer
import com.garviria.renrenex.collageview.native_.PlaybackControls
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.util.CollageFontPreloader
import com.garviria.renrenex.editor.widget.CollageBackgroundPresenter
import com.garviria.renrenex.editor.widget.GridSlotsWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.NormalizedPoint
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.ServiceLocator
import androidx.core.graphics.withSave
import com.garviria.util.debug.logDebugWithTag
import presenter.Presenter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * exportScale seeds one subject that is shared by every scrap view and the background view, so all
 * of them see the same scale.
 */
internal class CollageRenderer(
  private val context: Context,
  private val resourcerManager: ResourcerManager,
  private val scrapWidgetFactory: ScrapWidgetFactoryImpl,
  private val scrapViewFactory: WidgetViewFactory,
  private val exportScale: Float,
  private val renderMode: RenderMode
) {
  /**
   * Assigned only in setCollage, so calling renderToBitmap, allScrapsSkippable or release earlier
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var backgroundView: BackgroundView

  // Keeps track of the started scrap widgets, grid slot widgets and the background presenter so
  // they can be stopped in release().
  private val activeTasks: MutableList<Presenter> = mutableListOf()

  /**
   * Scraps that sit in no grid slot, in ascending z order.
   */
  private var scrapViews: List<ScrapView<*>> = listOf()
  private var gridViews: List<GuideLineRenderer> = listOf()
  /**
   * Keyed by the grid slot id, or by the scrap's page when its frameSlotNumber is -1; each list is
   * in ascending z order.
   */
  private var scrapViewsByGroup: Map<Int, List<ScrapView<*>>> = mapOf()

  /**
   * A BehaviorSubject replays the current scale to each view that subscribes after creation.
   */
  private val exportScaleSubject = BehaviorSubject.createDefault(exportScale)

  private fun createScrapView(scrapModel: BaseScrapModel): ScrapView<*> {
    val scrapWidget = scrapWidgetFactory.createWidget(scrapModel)
    // The !! throws NullPointerException when the factory has no view for this widget.
    val scrapView = scrapViewFactory.createViewForWidget(scrapWidget, exportScaleSubject)!!

    if (scrapView is PlaybackControls) {
      // Playback is disabled so that a media scrap is captured as a still frame.
      scrapView.enablePlayback = false
    }

    // The widget is started before the view attaches, so the view attaches to a widget that is
    // already running.
    scrapWidget.start()
    scrapView.onAttached()

    // Keep track of all the started scrap widgets
    activeTasks.add(scrapWidget)

    return scrapView
  }

  /**
   * withSave restores the canvas after the background draws, so its transforms do not reach the
   * scraps drawn next.
   */
  private fun drawBackground(canvas: Canvas) = canvas.withSave {
    backgroundView.draw(this)
  }

  private fun drawOverlay(canvas: Canvas, collage: Collage) {
    // The drawer is looked up on every call, and the time the draw takes is logged.
    val collageDrawer = ServiceLocator.get<CollageDrawer>(CollageDrawer::class.java)

    val before = System.currentTimeMillis()
    collageDrawer.draw(context, canvas, collage)
    val after = System.currentTimeMillis()
    logDebugWithTag("overlay rendered in ${after - before} ms", "snow effect")
  }

  /**
   * Draws every grid slot followed by the scraps that belong to it, each slot inside its own
   * saved canvas state.
   */
  private fun drawGridGroups(canvas: Canvas) {
    for ((groupId, scrapViews) in scrapViewsByGroup) {
      // first throws NoSuchElementException when no grid view has this slot id.
      val gridView = gridViews.first { it.widget.slotId == groupId }

      canvas.withSave {
        // The slot clip is applied inside the saved state, so it is undone before the next group
        // is drawn.
        gridView.drawClipping(canvas)

        for (scrapView in scrapViews) {
          scrapView.draw(canvas)
        }
      }
    }
  }

  /**
   * Unplaced scraps are drawn after the grid groups, so they appear above every slot.
   */
  private fun drawWithoutGridGroups(canvas: Canvas) {
    for (scrapView in scrapViews) {
      scrapView.draw(canvas)
    }
  }

  // Replaces an unset center point of a tiled background with a default point.
  private fun clearBackgroundPadding(collage: Collage) {
    val collageBackground = collage.background

    // For example, a tiled background whose center point is UNSET gets a default NormalizedPoint;
    // a non-tiled background is left unchanged.
    val hasInvalidTilePadding = collageBackground.isTile &&
      collageBackground.transformation.pointAtCollageCenter == NormalizedPoint.UNSET

    if (hasInvalidTilePadding) {
      collage.background = collageBackground.copy(
        transformation = collageBackground.transformation.copy(pointAtCollageCenter = NormalizedPoint())
      )
    }
  }

  /**
   * Assigns the collage its current size again.
   */
  private fun relayoutCollage(collage: Collage) {
    collage.size = collage.size
  }

  private fun createBackgroundView(collage: Collage): BackgroundView {
    // Observable.just gives the background presenter this size once and never updates it.
    val (collageWidth, collageHeight) = collage.width to collage.height
    val collageSizeObservable = Observable.just(CBSize(collageWidth, collageHeight))

    val backgroundModelObservable = Observable.just(collage.background)

    val backgroundPresenter = CollageBackgroundPresenter(backgroundModelObservable, collageSizeObservable)
    val backgroundView = BackgroundView(context, backgroundPresenter, exportScaleSubject, renderMode)

    // The presenter is recorded before it starts, so release stops it even if a later step throws.
    activeTasks += backgroundPresenter
    backgroundPresenter.start()

    backgroundView.setResourcer(resourcerManager)
    backgroundView.bind()

    return backgroundView
  }

  /**
   * A map from the grid slot id to the list of all the `ScrapView` that belong to this slot.
   */
  private fun groupScrapViewsByGroup(collage: Collage): Map<Int, List<ScrapView<*>>> = collage
    .placedScraps
    .sortedWith(ZOrderComparator())
    .fold(mutableMapOf<Int, MutableList<ScrapView<*>>>()) { acc, scrapModel ->
      val slotId = if (scrapModel.frameSlotNumber == -1) collage.getPageOf(scrapModel) else scrapModel.frameSlotNumber
      // For example, a scrap with frameSlotNumber -1 on page 2 goes under key 2. Because the
      // scraps are sorted by z before the fold, each list stays in drawing order.
      val list = acc[slotId] ?: mutableListOf()
      list += createScrapView(scrapModel)
      acc[slotId] = list
      acc
    }

  /**
   * Sorting by ascending z means higher scraps are drawn last and paint over lower ones.
   */
  private fun createScrapViews(collage: Collage): List<ScrapView<*>> = collage
    .unplacedScraps
    .sortedWith(ZOrderSortComparator())
    .map(::createScrapView)

  private fun createGridViews(collage: Collage): List<GuideLineRenderer> {
    if (!collage.hasGridCells) return emptyList()

    val slotsWidget = GridSlotsWidget(collage, collage.grid)
    slotsWidget.start()
    activeTasks += slotsWidget

    // blockingGet blocks the caller until the first slot list arrives, and it throws if the stream
    // ends empty.
    val slots = slotsWidget.slotWidgets
      .firstOrError()
      .blockingGet()

    return slots.map { slot ->
      val gridSlotRenderer = GuideLineRenderer(context, slot)

      // Keep track of all the started widgets
      activeTasks += gridSlotRenderer

      gridSlotRenderer.start()
      gridSlotRenderer
    }
  }

  fun renderToBitmap(collage: Collage, width: Int, height: Int): Bitmap {
    val (collageWidth, collageHeight) = collage.width to collage.height
    return Bitmap
      .createBitmap(width, height, Bitmap.Config.ARGB_8888)
      .applyCanvas {
        // The axes are scaled independently: a 1000x500 collage drawn into a 2000x1000 bitmap gets
        // a scale of 2 and 2.
        scale(width.toFloat() / collageWidth, height.toFloat() / collageHeight)
        drawBackground(this)
        drawGridGroups(this)
        drawWithoutGridGroups(this)
        drawOverlay(this, collage)
      }
  }

  /**
   * Returns false as soon as any standalone or grouped scrap is loaded and not in skippedScrapIds.
   * Otherwise the result is true only when the background is not empty.
   */
  fun allScrapsSkippable(skippedScrapIds: List<String>): Boolean {
    val allStandaloneScrapsLoaded = scrapViews.any { scrapView ->
      scrapView.isLoaded && scrapView.id !in skippedScrapIds
    }

    if (allStandaloneScrapsLoaded) {
      return false
    } else {
      val groupedScraps = scrapViewsByGroup.entries.fold(mutableListOf<ScrapView<*>>()) { acc, (_, scrapView) ->
        acc.addAll(scrapView)
        acc
      }
      val allGroupedScrapsLoaded = groupedScraps.any {
        it.isLoaded && it.id !in skippedScrapIds
      }

      return !allGroupedScrapsLoaded && !backgroundView.isEmpty()
    }
  }

  /**
   * The collage is prepared before any views are built, so the views read the prepared values.
   * Calling this again replaces the view lists without stopping the tasks that are already
   * recorded.
   */
  fun setCollage(collage: Collage) {
    // Preload the fonts used by the collage
    CollageFontPreloader.preloadFonts(collage)

    relayoutCollage(collage)
    clearBackgroundPadding(collage)

    // Views to draw
    scrapViews = createScrapViews(collage)

    // Create widgets and views for the grid groups
    gridViews = createGridViews(collage)
    scrapViewsByGroup = groupScrapViewsByGroup(collage)

    // Background view
    backgroundView = createBackgroundView(collage)
  }

  /**
   * Standalone and grouped scrap views are detached separately, because each sits in its own
   * collection.
   */
  fun release() {
    for (task in activeTasks) {
      task.stop()
    }

    for (scrapView in scrapViews) {
      scrapView.onDetached()
    }

    for (gridView in gridViews) {
      gridView.stop()
    }

    val groupedScrapViews = scrapViewsByGroup.entries.fold(mutableListOf<ScrapView<*>>()) { acc, (_, scrapView) ->
      acc.addAll(scrapView)
      acc
    }

    groupedScrapViews.forEach { it.onDetached() }

    backgroundView.release()
  }

  fun pauseAnimations() {
    // Only standalone text scraps are forced to render; scraps inside grid groups are left
    // unchanged.
    scrapViews
      .asSequence()
      .filter { it is TextScrapRenderer }
      .forEach { (it as TextScrapRenderer).markForceRender() }
  }
}
