package com.garviria.renrenex.imageanalyzer.database

import android.app.Application
import app.data.roi.RoiPhotoInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/**
 * The image analyzer's Room database (its written _Impl) opens on its schema, and its analysis
 * DAO stores and finds a photo's row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageAnalyzerDatabaseTest {
    @Test
    fun storesAndFindsAnAnalysedPhoto() {
        val dao = ImageAnalyzerDatabase.getDatabase(RuntimeEnvironment.getApplication()).getAnalysisDao()
        // Room refuses queries on the main thread.
        val found = Executors.newSingleThreadExecutor().submit<RoiPhotoInfo?> {
            dao.insertRoiPhoto(RoiPhotoInfo("file:///a.jpg", 5L, 640, 480))
            dao.findRoiPhoto("file:///a.jpg")?.roiPhotoInfo
        }.get()
        assertEquals(640, found?.width)
    }
}
