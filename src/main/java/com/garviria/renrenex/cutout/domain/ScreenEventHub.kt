package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.a0_2
import com.garviria.util.rxutil.ValueSubject
import cutout.params.CutoutShape
import io.reactivex.subjects.PublishSubject

class ScreenEventHub {
    val saveEvents: PublishSubject<Unit> = PublishSubject.create()
    val cancelEvents: PublishSubject<Unit> = PublishSubject.create()
    val closeEvents: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Emits nullable shapes, so subscribers must handle null.
     */
    val selectionEvents: PublishSubject<CutoutShape?> = PublishSubject.create()
    val itemsState: a0_2<List<CutoutShape>> = a0_2()
    val modeState: a0_2<ManipulationTarget> = a0_2(ManipulationTarget.Whole)
    val countState: a0_2<Int> = a0_2()
    /**
     * Starts with an empty list, unlike itemsState and countState, which have no initial value.
     */
    val itemsResult: ValueSubject<List<CutoutShape>> = ValueSubject(listOf())
}
