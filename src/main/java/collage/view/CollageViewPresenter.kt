/*
 * Mirrors a widget presenter's streams onto a collage view. Each emitted widget can get a scrap
 * renderer and a native view. Removals drop views by scrap id. Grid layouts become guide-line
 * renderers. Change signals refresh the scrap views, and canvas-size emissions resize the collage.
 * All subscriptions go into one composite, so bindStreams must be paired with unbindStreams.
 * Calling bindStreams again without unbinding adds a second set of subscriptions.
 */
package collage.view

import com.garviria.renrenex.collageview.CollageScrapRenderer
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.collageview.WidgetViewFactory
import com.garviria.renrenex.collageview.NativeScrapViewFactory
import com.garviria.renrenex.collageview.grid.GuideLineRenderer
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.CounterSubject
import com.garviria.util.rxutil.observeOnMain
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CollageViewPresenter(
  private val collageView: CollageView,
  private val collageWidget: CollageWidgetPresenter,
  private val resourcerManager: ResourcerManager,
  private val renderMode: RenderMode,
  private val renderScheduler: Scheduler
) {

  private val scrapFactory = ServiceLocator.get<WidgetViewFactory>(
    collageView,
    resourcerManager,
    renderScheduler,
    renderMode
  )

  private val scrapRenderer = NativeScrapViewFactory(
    collageView.context, collageView, resourcerManager, renderScheduler, renderMode
  )

  private val cache = CounterSubject(0)
  private val disposables = CompositeDisposable()

  private fun addScrapView(scrapView: CollageScrapRenderer<*>) {
    collageView.addScrapView(scrapView)
  }

  fun bindStreams() {

    collageWidget.widgetsStore.asObservable()
      .subscribe { scrap ->
        val scrapView = scrapFactory.createViewForWidget(scrap, collageView.collageViewWidget.scale())
        // Each factory may create a view for the same widget, and either view is skipped when its
        // factory returns null.
        scrapView?.let { addScrapView(it as CollageScrapRenderer<*>) }

        val nativeView = scrapRenderer.createWidgetView(scrap)
        nativeView?.let { collageView.addNativeScrap(it) }
      }
      .addTo(disposables)

    collageWidget.widgetsStore.observeRemoved()
      .subscribe { collageView.removeScrapById(it.scrapId) }
      .addTo(disposables)

    collageWidget.observeGridLayouts()
      .subscribe { gridControllers ->
        val grids = gridControllers.map { controller ->
          GuideLineRenderer(collageView.context, controller)
        }
        // Each emission passes the whole mapped list, one guide-line renderer per grid controller.
        collageView.addGridViews(grids)
      }
      .addTo(disposables)

    // Only this stream is moved to the main thread. The other subscribers run on whatever thread
    // their source emits on.
    collageWidget.changeSignal
      .observeOnMain()
      .subscribe { collageView.updateScrapViews() }
      .addTo(disposables)

    collageWidget.canvasSize
      .subscribe {
        collageView.setCollageSize(it.width, it.height)
      }
      .addTo(disposables)
  }

  fun unbindStreams() {
    // clear disposes every subscription but keeps the composite usable, so bindStreams can be
    // called again.
    disposables.clear()
  }


}
