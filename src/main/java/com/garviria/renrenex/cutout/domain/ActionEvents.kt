/*
 * Holds shared reset and confirm event streams, plus busy and enabled flags that both start as
 * false, for other components to observe.
 */
package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.MutableLiveData
import io.reactivex.subjects.PublishSubject

class ActionEvents {
    val resetEvents: PublishSubject<Unit> = PublishSubject.create()
    val confirmEvents: PublishSubject<Unit> = PublishSubject.create()

    val busy = MutableLiveData(false)
    val enabled = MutableLiveData(false)
}
