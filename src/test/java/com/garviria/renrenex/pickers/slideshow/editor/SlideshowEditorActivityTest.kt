package com.garviria.renrenex.pickers.slideshow.editor

import activityresult.ActivityResultHolder
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import android.view.View
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorRequest
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorResult
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.view.picker.SlideshowPickerAction
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import slideshow.SlideshowScrap
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.tap
import java.time.Duration

/**
 * The editor's "add slideshow" request: its picker step opens the slideshow editor, which asks the
 * photo picker for the first photos; Done hands the slideshow back and the editor adds its scrap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlideshowEditorActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppKoin.start(app)
        EditorEnvironment.environment = AndroidEditorEnvironment(app)
        AppHolder.init(app)
        ElroDor.init(app)
        // A device with OpenGL ES 2, which the slideshow's preview needs.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        // Its render loop asks for every frame: frames come as the clock moves, not at once.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun picksPhotosAndAddsTheSlideshowToTheCollage() {
        val editor = TestEditor.create(app)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        editor.manipulatorProvider.createExternalPicker(null)
        @Suppress("UNCHECKED_CAST")
        val request = editor.EditorReturnReceiver.single {
            it.type == EditorRequest.RequestType.SlideshowEditor
        } as EditorRequest<SlideshowEditorRequest, SlideshowEditorResult>
        val step = SlideshowPickerAction(request, host, null)
        step.start()
        val started = shadowOf(host).nextStartedActivityForResult

        val slideshow = Robolectric.buildActivity(SlideshowEditorActivity::class.java, started.intent).setup().get()
        // The photo picker opens on its own shortly after start; it answers with two photos.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val picker = shadowOf(slideshow).nextStartedActivityForResult
        val photos = arrayListOf(ImageInfo("file:///a.jpg", "", 10, 10), ImageInfo("file:///b.jpg", "", 10, 10))
        shadowOf(slideshow).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("params_photo_infos", photos))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        // Done, tapped as a finger does; its click comes as the clock moves.
        tap(slideshow.findViewById<View>(R.id.frameTop))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val answer = shadowOf(slideshow)
        step.handle(ActivityResultHolder(started.requestCode, answer.resultCode, answer.resultIntent, false))

        val scrap = editor.collage.scraps.filterIsInstance<SlideshowScrap>().single()
        assertEquals(listOf("file:///a.jpg", "file:///b.jpg"), scrap.configuration.assets.map { it.uri })
    }
}
