package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.a0_2
import io.reactivex.subjects.PublishSubject

class ActionEvents {
    val resetEvents: PublishSubject<Unit> = PublishSubject.create()
    val confirmEvents: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Both flags start false until a caller sets them.
     */
    val busy = a0_2(false)
    val enabled = a0_2(false)
}
