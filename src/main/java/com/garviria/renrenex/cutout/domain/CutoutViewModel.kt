/*
 * Holds the cutout screen's state for its lifecycle: one CutoutStore, UI LiveData, Rx subjects for
 * user actions and for path and image values, and a settable Fetcher. Each WidgetBinder passed in
 * is bound to this instance in init, and the returned disposables are collected. Every property is
 * declared above init, so binders see a fully built instance. onCleared clears the stroke history
 * and then disposes the bindings.
 */
package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.garviria.common.CBPath
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.cutout.domain.manipulation.WidgetBinder
import cutout.params.CutoutCommand
import cutout.params.InputParameters
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class CutoutViewModel(
    val inputParameters: InputParameters,
    manipulations: List<WidgetBinder<CutoutViewModel>>
) : ViewModel() {

    private var fetcher: Fetcher? = null

    // main store model
    val cutout = CutoutStore()

    // model
    val selection = ScreenEventHub()
    val options = ActionEvents()
    val sidebar = CutoutModelStore()
    val preview = SearchState()

    // action
    val refreshSubject: PublishSubject<Unit> = PublishSubject.create()
    val undoSubject: PublishSubject<Unit> = PublishSubject.create()
    val redoSubject: PublishSubject<Unit> = PublishSubject.create()
    val saveSubject: PublishSubject<Unit> = PublishSubject.create()
    val cancelSubject: PublishSubject<Unit> = PublishSubject.create()
    val doneSubject: PublishSubject<Unit> = PublishSubject.create()

    fun getFetcher(): Fetcher? {
        return fetcher
    }
    fun setFetcher(fetcher: Fetcher) {
        this.fetcher = fetcher
    }

    // UI
    val processing = MutableLiveData<Boolean>()
    val closeSignal = MutableLiveData<Unit>()

    val actionState = MutableLiveData<CutoutAction>()
    val pageState = MutableLiveData(CutoutPage.Main)
    val title = MutableLiveData("")

    /**
     * True only on the Brush page while a stroke can be undone or redone. It is recomputed when
     * any of the three sources changes, but only while combinedFlag has an active observer.
     */
    val combinedFlag = MediatorLiveData<Boolean>().apply {
        val canApplyObserver = Observer<Any> {
            updateCanApply()
        }
        addSource(cutout.history.undoable, canApplyObserver)
        addSource(cutout.history.redoable, canApplyObserver)
        addSource(pageState, canApplyObserver)
    }

    val canUndo = cutout.history.undoable
    val canRedo = cutout.history.redoable

    /**
     * These BehaviorSubjects replay their latest value to new subscribers, starting from the
     * invalid path and DataHolder.unit.
     */
    val pathSubject: BehaviorSubject<CBPath> = BehaviorSubject.createDefault(CBPath.INVALID_PATH)
    val imageSubject: BehaviorSubject<DataHolder<*>> = BehaviorSubject.createDefault(DataHolder.unit)

    val busyFlag = ValueSubject(false)

    val releaseSubject: PublishSubject<Unit> = PublishSubject.create()
    val scissorSubject: PublishSubject<Unit> = PublishSubject.create()
    val tapSubject: PublishSubject<Unit> = PublishSubject.create()

    val resetSignal = MutableLiveData<Unit>()

    private val disposables = CompositeDisposable()

    val imageSnapshot = MutableLiveData<CutoutCommand>()

    init {
        // Bind all custom manipulations.
        manipulations.forEach {
            disposables.add(it.bind(this))
        }
    }

    /**
     * clearStrokes sets LiveData through setValue, which needs the main thread; onCleared runs
     * there.
     */
    override fun onCleared() {
        cutout.clearStrokes()
        disposables.clear()
    }

    private fun updateCanApply() {
        val editBrush = pageState.value == CutoutPage.Brush
        // A missing value counts as false.
        val undoable = cutout.history.undoable.value ?: false
        val redoable = cutout.history.redoable.value ?: false
        combinedFlag.value = editBrush && (undoable || redoable)
    }
}
