/*
 * Checks the Google Photos Room database from start to end. Each test instance opens the database
 * from the application context, saves photos through the DAO on a worker thread, and reads them
 * back by id. A second save with an existing id must replace every stored field of that row and
 * leave other rows alone. An unknown id must give null, and the database is closed after each
 * test.
 */
package com.garviria.renrenex.googlephotos.db

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import photos.Photo
import java.util.concurrent.Executors

/**
 * The Room database of Google Photos, through its committed open helper and access object.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GooglePhotosDatabaseTest {
    /**
     * The handle is built per test instance, so each test method gets its own, which close()
     * releases after the test.
     */
    private val database = GooglePhotosDatabase.getDatabase(RuntimeEnvironment.getApplication())

    @After
    fun close() = database.close()

    @Test
    fun savedPhotosAreFoundByIdAndASecondSaveReplacesTheFirst() = offMainThread {
        val dao = database.getGooglePhotoDao()
        dao.savePhotos(listOf(Photo("p1", "product/1", "base/1", 640, 480, 1000L), Photo("p2", "product/2", "base/2", 10, 20, 2000L)))
        // This save reuses the id "p1" with new values. The assertions below pass only if it
        // overwrites the first row rather than keeping it or adding a second row.
        dao.savePhotos(listOf(Photo("p1", "product/1b", "base/1b", 800, 600, 3000L)))

        val found = dao.findPhoto("p1")!!
        assertEquals(listOf("product/1b", "base/1b", 800, 600, 3000L),
            listOf(found.productUrl, found.baseUrl, found.width, found.height, found.creationTime))
        assertEquals("base/2", dao.findPhoto("p2")!!.baseUrl)
        assertNull(dao.findPhoto("missing"))
    }

    // Room refuses queries on the main thread.
    private fun offMainThread(block: () -> Unit) {
        val executor = Executors.newSingleThreadExecutor()
        try {
            // get() waits for the block and rethrows any assertion failure from the worker,
            // wrapped in ExecutionException, so the test fails instead of passing silently.
            executor.submit(block).get()
        } finally {
            executor.shutdown()
        }
    }
}
