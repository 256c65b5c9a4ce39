/*
 * Holds a list of crop options, a counter that starts at 0, and a stream of query strings for the
 * search screen.
 */
package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.MutableLiveData
import cutout.params.CropOption
import io.reactivex.subjects.PublishSubject

class SearchState {
    val states: MutableLiveData<List<CropOption>> = MutableLiveData()
    val counter: MutableLiveData<Int> = MutableLiveData(0)

    val queryEvents: PublishSubject<String> = PublishSubject.create<String>()
}
