package com.garviria.renrenex.model

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's schedulers: RxJava's io pool and Android's main thread.
 */
class DefaultSchedulerProvider : SchedulerProvider {
	override val ioScheduler: Scheduler
		get() = Schedulers.io()
	override val mainScheduler: Scheduler
		get() = AndroidSchedulers.mainThread()
}
