package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.FlickGestureController
import com.garviria.renrenex.editor.gesture.ScrapTransformGesture
import com.garviria.renrenex.editor.gesture.touchStreamsOf
import com.garviria.renrenex.editor.menu.CollageMenuGestureBinder
import com.garviria.renrenex.editor.menu.MenuScrapActions
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Routing of different gestures on the collage editor widget to get involved with different
 * presenters according to different editor mode.
 *
 * @param drasaLorWidget  the widget display the collage scraps in canvas.
 */
internal class CollageGestureDispatcher(
    private val drasaLorWidget: DrasaLorWidget
) : ScrapGestureBinder() {

  ///////////////////////////////////////////////////////////////////
  // region gestures streams for the underlying collage
  ///////////////////////////////////////////////////////////////////

  /**
   * Start collage menu follow main collage widget menu rules
   * to bind the gestures stream of collage canvas.
   */
  private fun startCollageMenu(gestures: Observable<Observable<CTouchEvent>>,
                               globalLifeCycle: Completable,
                               drasaLorWidget: DrasaLorWidget) {
    // The COLLAGE menu action binds only collage-level menu gestures. It stops with
    // globalLifeCycle.
    CollageMenuGestureBinder(
        drasaLorWidget, globalLifeCycle, gestures,
        CollageMenuGestureBinder.MenuAction.defaultEnabledActions()
    ).bindAllGestures()

    // The menu is hidden when gestures arrive on the canvas.
    MenuScrapActions
        .hideMenuOnGestures(drasaLorWidget, gestures)
  }

  // endregion

  ///////////////////////////////////////////////////////////////////
  // region Public Method
  ///////////////////////////////////////////////////////////////////
  override fun handleGestures(gestures: Observable<Observable<CTouchEvent>>) {

    // it holds the per-touch streams, while gestures is the raw stream of gestures. Each binder
    // below gets whichever form it consumes, and all share stopSignal.
    gestures.touchStreamsOf()
        .let {
          it.bindDeleteGestures(stopSignal)
          it.bindScrapSelectionGestures(stopSignal, drasaLorWidget)
          it.bindStickGestures(stopSignal, drasaLorWidget)
          // One lambda serves both executor bindings, so either path starts the transform and
          // flick controllers the same way.
          val bindTransform: (Observable<CTouchEvent>, ScrapWidget, Observable<TransformWithWidgets>) -> Unit =
              { gesture, widget, transformWithWidgets ->
                ScrapTransformGesture(drasaLorWidget, widget, gesture, transformWithWidgets, stopSignal).start()
                FlickGestureController(drasaLorWidget, widget, gesture, transformWithWidgets).start()
              }
          it.bindExecutorGestures(stopSignal, bindTransform)
          gestures.bindExecutorAndWidget(stopSignal, drasaLorWidget, bindTransform)
          gestures.bindRotationGestures(stopSignal, drasaLorWidget)
          gestures.bindTextResizeGestures(stopSignal, drasaLorWidget)
          gestures.bindSlotGestures(stopSignal, drasaLorWidget)
          gestures.bindFilteredGestures(stopSignal, drasaLorWidget)
          gestures.bindCollageGestures(stopSignal, drasaLorWidget)
          it.bindTouchGestures(gestures, stopSignal, drasaLorWidget)
          gestures.bindPredicateGestures(stopSignal, drasaLorWidget)
          gestures.bindAllScrapGestures(stopSignal, drasaLorWidget, true)
        }

    startCollageMenu(gestures, stopSignal, drasaLorWidget)
    gestures.bindDoubleTapGestures(stopSignal, drasaLorWidget)
    gestures.bindNeedingGestures(stopSignal, drasaLorWidget)
    gestures.bindSwitchGestures(stopSignal, drasaLorWidget)
    gestures.bindTypedGestures(stopSignal, drasaLorWidget)

    // Completes stopSignal when the gesture stream ends, which tears down every binding above.
    gestures.ignoreElements().subscribe(stopSignal)
  }

  // endregion
}

/** The collage-level dispatcher under the name the picker controller installs it by. */
internal typealias CollageGestureDispatcher2 = CollageGestureDispatcher
