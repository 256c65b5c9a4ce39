/*
 * Runs the start-up clean-up tasks against real folders of the Robolectric application, and checks
 * the periodic schedule through the default shared preferences. Before each test Koin is started
 * with a Context and with a FileManager bound as FileStore, so that code resolving either from
 * Koin gets them. Koin is stopped after each test so the next one starts a fresh container. The
 * schedule test drives a small PeriodicTask subclass and moves time forward by rewriting its
 * stored last-run time under its key.
 */
package com.garviria.renrenex.util

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.garviria.util.file.FileManager
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.garviria.util.task.PeriodicTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.bind
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start-up clean-up tasks: what they delete and what they keep, and the periodic schedule
 * that decides when a task runs again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CleanupTasksTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Koin keeps one global context, so the stopKoin in tearDown must run before the next test
        // calls startKoin again.
        startKoin {
            modules(module {
                single<Context> { context }
                single { FileManager(get()) } bind FileStore::class
            })
        }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun frequentCacheCleanupEmptiesTheFolderButKeepsIt() {
        val folder = FileManager(context).getScopeDirectory(StorageScope.PublicCacheFrequentClear)
        File(folder, "a.jpg").writeText("a")
        // The nested folder and file check that the task removes subfolders with their contents,
        // not only top-level files.
        File(folder, "sub").mkdirs()
        File(folder, "sub/b.jpg").writeText("b")

        FrequentCacheCleanupTask().run()

        assertTrue(folder.isDirectory)
        assertEquals(0, folder.listFiles()!!.size)
    }

    @Test
    fun externalCacheCleanupLeavesTheCacheFolder() {
        val cache = context.externalCacheDir!!
        File(cache, "old.tmp").writeText("x")

        ExternalCacheCleanupTask().run()

        assertTrue(cache.isDirectory)
        assertFalse(File(cache, "old.tmp").exists())
    }

    private class CountingTask : PeriodicTask() {
        var runs = 0
        /**
         * With a seven-day interval, a second run straight after the first is skipped, while a run
         * whose stored last run is eight days old executes again.
         */
        override val intervalDays = 7
        override val taskId = "counting"
        override fun execute() {
            runs++
        }
    }

    @Test
    fun periodicTaskRunsAgainOnlyAfterItsInterval() {
        val task = CountingTask()
        task.run()
        task.run()
        assertEquals(1, task.runs)

        // Pretend the last run was eight days ago.
        val eightDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)
        // The key is app_start_task_ followed by taskId, so the task id "counting" is stored as
        // app_start_task_counting. commit writes synchronously, so the next run reads the
        // back-dated time.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("app_start_task_counting", eightDaysAgo).commit()
        task.run()
        assertEquals(2, task.runs)
    }
}
