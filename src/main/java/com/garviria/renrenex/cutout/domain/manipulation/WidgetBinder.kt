package com.garviria.renrenex.cutout.domain.manipulation

import io.reactivex.disposables.Disposable

/**
 * Subscribes to a widget's streams; disposing the result releases them.
 */
interface WidgetBinder<in T> {
    /**
     * Each call makes new subscriptions; the caller owns the returned Disposable and must dispose
     * it.
     */
    fun bind(widget: T): Disposable
}
