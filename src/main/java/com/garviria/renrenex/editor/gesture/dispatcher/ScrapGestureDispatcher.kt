package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.FlickGestureController
import com.garviria.renrenex.editor.gesture.ScrapTransformGesture
import com.garviria.renrenex.editor.gesture.scrapEventsOf
import com.garviria.renrenex.editor.gesture.streamsForScrap
import com.garviria.renrenex.editor.menu.CollageMenuGestureBinder
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchEventImpl
import com.garviria.util.rxutil.debounceWithin
import com.garviria.util.rxutil.subscribeUntil
import domain.event.DomainEvent
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Routing gestures for presenters to get involved in a single scrap.
 *
 * @param drasaLorWidget  the widget display the collage scraps in canvas.
 * @param scrapId  id of the scrap whose gestures are routed.
 */
internal class ScrapGestureDispatcher(
    private val drasaLorWidget: DrasaLorWidget,
    private val scrapId: String
) : ScrapGestureBinder() {

  ///////////////////////////////////////////////////////////////////
  // region bind delayed scrap touch menu
  ///////////////////////////////////////////////////////////////////

  /**
   * Binds the menu gestures of the scrap and emits a signal on the collage
   * after the last event of a debounced gesture on the scrap.
   *
   * @param drasaLorWidget display the shape of whole collage.
   * @param scrapWidget the text scrap widget the menu is bound to.
   * @param gestures Stream of stream representing stream of discrete user interactions with a UI
   *                 element.
   * @param globalLifeCycle lifecycle that stops the bindings.
   */
  private fun bindDelayedScrapMenu(drasaLorWidget: DrasaLorWidget,
                                   scrapWidget: TextScrapWidget,
                                   gestures: Observable<Observable<CTouchEvent>>,
                                   globalLifeCycle: Completable) {
    // Events for this scrap are debounced with a 300 ms window. Only a gesture followed by 300 ms
    // of quiet is passed on.
    val scrapEvents = debounceWithin(
        300L,
        gestures.scrapEventsOf(scrapWidget.scrapId)
    )
    // Keeps only the final event of each gesture. A gesture with no events emits nothing.
    scrapEvents.flatMapMaybe { it.lastElement() }
        .subscribeUntil(globalLifeCycle) { event ->
          val impl =
              event as? CTouchEventImpl
          if (impl != null) {
            return@subscribeUntil
          }
          drasaLorWidget.sendSignal(
              DomainEvent.Undo
          )
        }

    // The SCRAP menu action binds the menu to this text scrap and stops with globalLifeCycle.
    CollageMenuGestureBinder(
        drasaLorWidget, globalLifeCycle, gestures,
        CollageMenuGestureBinder.MenuAction.targetActions(),
        scrapWidget
    ).bindAllGestures()
  }
  // endregion

  override fun handleGestures(gestures: Observable<Observable<CTouchEvent>>) {
    // A scrap of any type other than TextScrapWidget gets no delayed menu below.
    val scrapWidget = drasaLorWidget.collageProvider.findScrapWidget(scrapId)

    // Streams are limited to touches on this scrapId, so the bindings in this block ignore other
    // scraps.
    val streams = gestures.streamsForScrap(scrapId)
    streams.let {
      it.bindDeleteGestures(stopSignal)
      it.bindScrapSelectionGestures(stopSignal, drasaLorWidget)
      it.bindTouchGestures(gestures, stopSignal, drasaLorWidget)

      it.bindExecutorGestures(stopSignal) { gesture, widget, transformWithWidgets ->
        ScrapTransformGesture(drasaLorWidget, widget, gesture, transformWithWidgets, stopSignal).start()
        FlickGestureController(drasaLorWidget, widget, gesture, transformWithWidgets)
      }
    }

    // The predicate keeps only pairs whose widget has this scrap's id. Without it, gestures on
    // other scraps would also be routed here.
    gestures.bindFilteredGestures(stopSignal, drasaLorWidget) {
      it.second.scrapId == scrapId
    }

    // The predicate gets the same scrap-id restriction as the filtered gestures.
    gestures.bindPredicateGestures(stopSignal, drasaLorWidget) {
      it.second.scrapId == scrapId
    }
    // scrap menu
    if (scrapWidget is TextScrapWidget) {
      bindDelayedScrapMenu(drasaLorWidget, scrapWidget, gestures, stopSignal)
    }

    // ---------------------------------------------------------------------------------------
    // Complete the stop signal when the gesture stream ends
    // ---------------------------------------------------------------------------------------
    gestures.ignoreElements().subscribe(stopSignal)
  }
}
