package workutil

import androidx.work.WorkInfo
import androidx.work.WorkManager
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable

/**
 * The work tagged with [tag], emitted again whenever any of it changes state or progress.
 */
fun WorkManager.observeWork(tag: String): Observable<List<WorkInfo>> =
    getWorkInfosByTagFlow(tag).asObservable()
