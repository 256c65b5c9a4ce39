/*
 * Gathers the screen's save, cancel, close and shape-selection event streams with shared live
 * state for the shapes, the manipulation target and a count. The manipulation target starts at
 * Whole, and itemsResult starts with an empty list.
 */
package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.MutableLiveData
import com.garviria.util.rxutil.ValueSubject
import cutout.params.CutoutShape
import io.reactivex.subjects.PublishSubject

class ScreenEventHub {
    val saveEvents: PublishSubject<Unit> = PublishSubject.create()
    val cancelEvents: PublishSubject<Unit> = PublishSubject.create()
    val closeEvents: PublishSubject<Unit> = PublishSubject.create()
    val selectionEvents: PublishSubject<CutoutShape?> = PublishSubject.create()
    val itemsState: MutableLiveData<List<CutoutShape>> = MutableLiveData()
    val modeState: MutableLiveData<ManipulationTarget> = MutableLiveData(ManipulationTarget.Whole)
    val countState: MutableLiveData<Int> = MutableLiveData()
    val itemsResult: ValueSubject<List<CutoutShape>> = ValueSubject(listOf())
}
