/*
 * Runs BackupCollageWorker directly through createWork, with hand-built WorkerParameters that
 * execute everything inline. A CollageRepository2 proxy answers getThumbnails with a chosen
 * Single, and every other dependency returns null. Each case reads the "error" string from the
 * Result's output data, and failedBackupsSay maps a missing id, an empty thumbnail list, and three
 * error types to their messages.
 */
package com.garviria.renrenex.telveren.repository

import android.app.Application
import androidx.work.Data
import androidx.work.DelegatingWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.repository.CollageThumbnail
import com.garviria.util.config.ExceptionConsts.CBForbiddenException
import com.garviria.util.config.ExceptionConsts.CBNotAllowedException
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Cloud backup's error path: a failed backup ends the work with a reason the My collages page
 * shows — a missing collage id or thumbnail, no network, an unverified e-mail or a full cloud quota.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupCollageWorkerTest {

    /**
     * Returns null when the output has no "error" key.
     */
    private fun failureOf(collageId: Long?, thumbnails: Single<List<CollageThumbnail>>): String? {
        // An already completed future, returned by both the progress updater and the foreground
        // updater below.
        val done = SettableFuture.create<Void>().apply { set(null) }
        // Runs each task on the calling thread, so the worker's background work happens inside
        // blockingGet.
        val inline = Executor { it.run() }
        // The input is empty when there is no id, otherwise it holds "collageId"; the run attempt
        // count is 1.
        val params = WorkerParameters(
            UUID.randomUUID(),
            if (collageId == null) Data.EMPTY else workDataOf("collageId" to collageId),
            emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, inline, Dispatchers.Unconfined,
            WorkManagerTaskExecutor(inline), DelegatingWorkerFactory(),
            { _, _, _ -> done }, { _, _, _ -> done }
        )
        // loadCollageData never emits, so a result cannot come from loading the collage; the
        // thumbnails Single decides each case.
        val collages = proxy<CollageRepository2> { name ->
            when (name) {
                "getThumbnails" -> thumbnails
                "loadCollageData" -> Single.never<Any>()
                else -> null
            }
        }
        // The remaining three dependencies answer null to every call.
        val worker = BackupCollageWorker(
            RuntimeEnvironment.getApplication(), params, proxy { null }, collages, proxy { null }, proxy { null }
        )
        return worker.createWork().blockingGet().outputData.getString("error")
    }

    @Test
    fun failedBackupsSayWhy() {
        // Because thumbnails are Single.never, this case can only finish if the missing id ends
        // the work before the thumbnails are awaited.
        assertEquals("requires collage id", failureOf(null, Single.never()))
        // An empty thumbnail list counts as not found.
        assertEquals("collage thumbnail not found", failureOf(5L, Single.just(emptyList())))
        assertEquals("no internet", failureOf(5L, Single.error(UnknownHostException())))
        assertEquals("email not verified", failureOf(5L, Single.error(CBForbiddenException())))
        // CBForbiddenException maps to the e-mail reason and CBNotAllowedException to the quota
        // reason.
        assertEquals("quota exceeded", failureOf(5L, Single.error(CBNotAllowedException())))
    }

    /**
     * Every interface method is routed to answer by name only, and its arguments are ignored.
     */
    private inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T
}
