package com.garviria.renrenex.editor.menu

import collage.CollageScrap
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.RxUtils
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

class EditorMenuStateController(private val drasaLorWidget: DrasaLorWidget) :
  CollageScrap {
  val startEvents = PublishSubject.create<Boolean>()
  val stateEvents = PublishSubject.create<Boolean>()

  var isEnabled = true
    private set
  private val stopSubject = CompletableSubject.create()


  private fun subscribeToChanges() {
    // Recomputes the state on every shared flag emission until stop() completes stopSubject.
    RxUtils.subscribeUntil(drasaLorWidget.sharedFlag, stopSubject) { updateState() }
  }

  private fun updateState() {
    // Emits false when disabled, or when the collage is newly created and still empty (every page
    // may be dropped: nothing to save). Otherwise it emits true.
    stateEvents.onNext(isEnabled && !(drasaLorWidget.manipulatorProvider.getSaveService().canRemovePage(
        drasaLorWidget
    ) && drasaLorWidget.isNewCreatedCollage)
    )
  }

  fun setEnabled(isEnable: Boolean) {
    // The new state is pushed at once, even before start() has subscribed to flag changes.
    isEnabled = isEnable

    updateState()
  }

  override fun start() {
    startEvents.onNext(true)
    subscribeToChanges()
  }

  override fun stop() {
    stopSubject.onComplete()
  }
}
