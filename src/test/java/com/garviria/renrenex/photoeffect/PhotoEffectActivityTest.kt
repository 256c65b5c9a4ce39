package com.garviria.renrenex.photoeffect

import activityresult.ActivityResultHolder
import android.app.Activity
import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.net.ConnectivityManager
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.garviria.renrenex.editor.pickers.external.PhotoEffectResult
import com.garviria.renrenex.editor.pickers.external.PhotoEffectState
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.view.picker.PhotoEffectNavigator
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import crop.Effect
import crop.EffectRenderer
import org.junit.After
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import java.io.File
import java.time.Duration

/**
 * The photo-effect tool as the editor opens it on a photo scrap: PhotoEffectNavigator builds the
 * intent, the screen shows the photo with its tools, and closing it goes back to the editor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoEffectActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A device with OpenGL ES 2.0, which GPUImage asks for.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        // Offline, so the filter list is the bundled presets.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        AppHolder.init(app)
        AppKoin.start(app)
        // The JVM has no OpenGL driver, so the filter list's thumbnails (GPUImage's offscreen
        // render in BitmapFilterProcessor) show the photo as it is.
        loadKoinModules(module {
            factory<EffectRenderer> { (bitmap: Bitmap) ->
                object : EffectRenderer {
                    override fun renderEffect(filter: Effect?, intensity: Int) = bitmap
                }
            }
        })
    }

    @After
    fun tearDown() = AppKoin.stop()

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun semanticsNodes(view: ComposeView): List<SemanticsNode> =
        (view.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    @Test
    fun opensOnTheNavigatorsIntentAndClosesBackToTheEditor() {
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        val request = EditorRequest<PhotoEffectState, PhotoEffectResult>(
            PhotoEffectState(7L, Uri.fromFile(photo).toString(), null),
            EditorRequest.RequestType.PhotoEffect
        )
        val navigator = PhotoEffectNavigator(
            request, editor, null,
            ServiceLocator.get(ImageFileHelper::class.java), ElroDor.newResourcerManager()
        )
        navigator.start()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(editor).nextStartedActivityForResult
        // The output goes to the collage's folder, which the editor has made for its photos.
        File(started.intent.getStringExtra("input_output_image_path")!!).parentFile!!.mkdirs()

        val activity = Robolectric.buildActivity(PhotoEffectActivity::class.java, started.intent).setup().get()
        val compose = activity.findViewById<ComposeView>(R.id.compose_view)
        val title = activity.findViewById<android.widget.TextView>(R.id.title_view)
        idleUntil { activity.findViewById<View>(R.id.loading_view).visibility == View.GONE && semanticsNodes(compose).isNotEmpty() }
        assertEquals("Effects", title.text.toString())

        // Closing without an edit hands the editor back a cancel.
        activity.findViewById<View>(R.id.primary_button).performClick()
        idleUntil { activity.isFinishing }
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        var cancelled = false
        request.completion.subscribe { _ -> cancelled = true }
        navigator.handle(ActivityResultHolder(7, result.resultCode, result.resultIntent, false))
        assertTrue(cancelled)
    }
}
