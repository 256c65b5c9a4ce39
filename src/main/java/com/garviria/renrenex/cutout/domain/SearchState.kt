package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.a0_2
import cutout.params.CropOption
import io.reactivex.subjects.PublishSubject

class SearchState {
    val states: a0_2<List<CropOption>> = a0_2()
    /**
     * counter starts at 0, while states has no initial list.
     */
    val counter: a0_2<Int> = a0_2(0)

    val queryEvents: PublishSubject<String> = PublishSubject.create<String>()
}
