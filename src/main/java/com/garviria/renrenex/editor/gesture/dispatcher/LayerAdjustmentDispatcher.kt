package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.gesture.FlickGestureController
import com.garviria.renrenex.editor.gesture.ScrapTransformGesture
import com.garviria.renrenex.editor.gesture.distinctWidgetStreams
import com.garviria.renrenex.editor.gesture.tapStreamsOf
import com.garviria.renrenex.editor.gesture.touchStreamsOf
import com.garviria.renrenex.editor.gesture.widgetStreamsOf
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import com.garviria.renrenex.editor.menu.CollageMenuGestureBinder
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.MagicDotSensePresenter
import com.garviria.renrenex.editor.widget.TextHandleBarPresenter
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchTarget
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.withSelectedWidget
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject

/**
 * Routing of different gestures on the collage editor widget to get involved with different
 * presenters according to different editor mode.
 *
 * @param drasaLorWidget  the widget display the collage scraps in canvas.
 * @param layerAdjustmentWidget  the scrap is picked and can be adjusted in layer.
 */
internal class LayerAdjustmentDispatcher(
    private val drasaLorWidget: DrasaLorWidget,
    private val layerAdjustmentWidget: LayerAdjustmentPresenter
) : ScrapGestureBinder() {

  private val analytics: AnalyticsEvents =
      ServiceLocator.get()

  ///////////////////////////////////////////////////////////////////
  // region Private Method for Preview
  ///////////////////////////////////////////////////////////////////

  private fun startMenuGestures(gestures: Observable<Observable<CTouchEvent>>) {
    CollageMenuGestureBinder(
        drasaLorWidget, stopSignal, gestures,
        CollageMenuGestureBinder.MenuAction.allActions(),
        null
    ).bindAllGestures()
  }

  private fun bindPreviewListeners(gestures: Observable<Observable<CTouchEvent>>,
                                   globalLifeCycle: CompletableSubject) {

    // Clears the selected layer and disables the widget it pointed to
    fun resetPreviewState() {
      // This is a no-op when nothing is selected. Otherwise it clears the holder first, then
      // disables the widget of the previously selected id.
      layerAdjustmentWidget.selectedLayerHolder.value
          .valueOrNull
          ?.id
          ?.also { layerAdjustmentWidget.selectedLayerHolder.value = Opt.empty() }
          ?.let { drasaLorWidget.collageProvider.findScrapWidget(it) }
          ?.let { it.enabledSubject?.value = false }
    }

    gestures.touchStreamsOf()
        .widgetStreamsOf()
        .distinctWidgetStreams()
        .subscribeUntil(globalLifeCycle) { widget ->

          val currentHolderValue = layerAdjustmentWidget.selectedLayerHolder.value.valueOrNull
          // This is null when the touched widget's scrap is not among the flattened layers.
          val maybeCandidate = layerAdjustmentWidget.flattenedLayers.firstOrNull {
            it.id == widget.scrapId
          }

          // The reset runs before the comparison. Touching the already selected scrap leaves the
          // selection cleared, so a second touch deselects it.
          resetPreviewState()
          if (maybeCandidate != currentHolderValue) {
            layerAdjustmentWidget.selectedLayerHolder.value = Opt(maybeCandidate)
            if (maybeCandidate != null) {
              // Only a real selection is reported. Clearing to empty is not.
              analytics.selectLayerModeScrap( "preview window" )
            }
          }
        }
    // Any tap on a widget clears the current selection.
    gestures.tapStreamsOf()
        .widgetStreamsOf()
        .subscribeUntil(globalLifeCycle) {
          resetPreviewState()
        }
  }
  // endregion

  ///////////////////////////////////////////////////////////////////
  // region Public Method
  ///////////////////////////////////////////////////////////////////

  override fun handleGestures(_gestures: Observable<Observable<CTouchEvent>>) {

    // Retarget all gestures as if they are touches for the selected widget. This causes ALL gesture
    // binders that come beyond this binder to sense the entire view as a single widget while still
    // maintaining all other targets of the touches for the subjects that might be holding onto them
    val gestures = _gestures.withSelectedWidget {
      // Yields null when no layer is selected or the selected id has no scrap widget on the
      // canvas.
      val widget =
          layerAdjustmentWidget.selectedLayerHolder.value.valueOrNull?.id?.let {
            drasaLorWidget.collageProvider.findScrapWidget(it)
          }
      if (widget == null) {
        null
      } else {
        it to widget
      }
    }.map {
      it.first.map { touch ->
        touch.copy(
            touches = touch.touches
                .map { mt ->
                  val activeTarget = mt.targets.firstOrNull()
                  // A magic dot or text handle bar stays the first target only if it is bound to
                  // the selected widget. Otherwise the selected widget takes the touch.
                  val manualWidget = when {
                    // manual widget over magic dot
                    activeTarget is MagicDotSensePresenter &&
                        activeTarget.widgetRelay.value == it.second -> activeTarget
                    // manual widget over text handle bar
                    activeTarget is TextHandleBarPresenter &&
                        activeTarget.currentWidget.value == it.second -> activeTarget
                    // manual widget by default
                    else -> it.second
                  }

                  // The chosen target goes first and the remaining targets keep their order
                  // without a duplicate. For example, targets [A, S, B] with S chosen become [S,
                  // A, B].
                  val newTargets = mutableListOf<CTouchTarget>(manualWidget).apply {
                    addAll(mt.targets.filter { it != manualWidget })
                  }
                  mt.copy(targets = newTargets)
                })
      }
    }

    gestures
        .touchStreamsOf()
        .let {
          it.bindStickGestures(stopSignal, drasaLorWidget, false)
          it.bindExecutorGestures(stopSignal) { gesture, widget, transformWithWidgets ->
            ScrapTransformGesture(drasaLorWidget, widget, gesture, transformWithWidgets, stopSignal, false).start()
            FlickGestureController(drasaLorWidget, widget, gesture, transformWithWidgets).start()
          }
        }
    gestures.bindRotationGestures(stopSignal, drasaLorWidget)
    gestures.bindTextResizeGestures(stopSignal, drasaLorWidget)
    gestures.bindFilteredGestures(stopSignal, drasaLorWidget)
    gestures.bindPredicateGestures(stopSignal, drasaLorWidget)
    gestures.bindDoubleTapGestures(stopSignal, drasaLorWidget)
    gestures.bindNeedingGestures(stopSignal, drasaLorWidget)

    // Completes stopSignal when the outer gesture stream ends, which ends every binding subscribed
    // until it.
    gestures.ignoreElements().subscribe(stopSignal)
    // The menu and preview listeners get the raw gestures, so they still see the real touch
    // targets rather than the retargeted selected widget.
    startMenuGestures(_gestures)
    bindPreviewListeners(_gestures, stopSignal)
  }

}
