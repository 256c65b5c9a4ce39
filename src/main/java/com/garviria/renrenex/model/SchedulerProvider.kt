/*
 * Exposes two RxJava schedulers, one named for I/O and one for the main thread.
 */
package com.garviria.renrenex.model

import io.reactivex.Scheduler

interface SchedulerProvider {
	val ioScheduler: Scheduler
	val mainScheduler: Scheduler
}
