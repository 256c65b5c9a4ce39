package com.garviria.renrenex.image

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.source.FileImageFactory
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Photos load through Glide as the app's DataHolder only when Glide picks up the app's module
 * (PCGlideModule), which registers the "CBImage" decoders.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppGlideModuleTest {

    @Test
    fun photoFileLoadsAsBitmapHolder() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "photo.png")
        file.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The factory blocks until Glide answers, which it may not do on the main thread.
        val executor = Executors.newSingleThreadExecutor()
        val result = executor.submit<DataHolder<*>> {
            FileImageFactory(context).loadImage("r1", "file://${file.path}", DisplaySize.UnsetDisplaySize)
        }
        val deadline = System.currentTimeMillis() + 20_000
        while (!result.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val holder = result.get(1, TimeUnit.SECONDS)
        executor.shutdown()

        assertTrue(holder is BitmapHolder)
        assertEquals(8, (holder as BitmapHolder).data.width)
    }
}
