package com.garviria.renrenex.cameraeffect

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.core.view.allViews
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.WorkManager
import app.cameraeffect.picker.CameraEffectPickerViewModel
import camera.permission.OnboardingRepository
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeNavigator
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.translator.CollageCache
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigPrefs
import com.garviria.widget.view.MagicLoadingView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.camera.StandInCamera
import stubs.server.BackendServer
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import java.io.File
import kotlin.math.abs

/**
 * The camera effect screen as Home's navigator opens it takes a photo (the camera's
 * stand-in hands it a picture file), the effect picker applies the first free style through the
 * back end's stand-in, and Edit opens the editor on a collage of the styled picture.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraEffectActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        server.applyTo(ConfigPrefs.prefs(app))
        TestEditor.startApp(app)
        ElroDor.init(app)
        WorkManager.initialize(app, Configuration.Builder().build())
        // The app's start asks billing for the subscription state (AppDelegate); the stand-in
        // answers unpaid.
        ServiceLocator.get(PurchaseRepository::class.java).reset()
    }

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        server.stop()
    }


    @Test
    fun aPhotoTakenGetsTheFirstFreeStyleAndOpensInTheEditor() {
        StandInCamera.picture = File(app.cacheDir, "shot.jpg").apply {
            outputStream().use {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                    .compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The onboarding was seen on an earlier visit.
        GlobalContext.get().get<OnboardingRepository>().markDismissed()

        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        home.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        GlobalContext.get().get<HomeNavigator> { parametersOf(page) }.openCameraEffect()
        val camera = Robolectric.buildActivity(CameraEffectActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        tap(camera.findViewById(R.id.btn_capture))
        assertNotNull("the photo taken opens the effect picker", await { shadowOf(camera).peekNextStartedActivity() })
        val pickerIntent = shadowOf(camera).nextStartedActivity
        val picker = Robolectric.buildActivity(CameraEffectPickerActivity::class.java, pickerIntent).setup().get()

        // The first free style ("gray") is applied by the stand-in; Edit hands the picture on.
        val viewModel = picker.getViewModel<CameraEffectPickerViewModel>()
        assertEquals("gray", await(15_000) { viewModel.selectedEffectNameFlow.value.ifEmpty { null } })
        // The style's name is set before its picture is shown and the loading overlay, which takes
        // taps, goes; Edit is tapped once both have happened.
        assertNotNull(await { viewModel.previewBitmapFlow.value?.getPixel(32, 24)?.takeIf { abs(Color.red(it) - Color.blue(it)) < 8 && !viewModel.isProcessingFlow.value } })
        tap(awaitFrames {
            val views = picker.window.decorView.allViews
            views.filterIsInstance<TextView>().singleOrNull { it.text == "Edit" }?.takeIf { it.width > 0 && views.none { view -> view is MagicLoadingView } }
        }!!)
        val editorIntent = await { shadowOf(picker).peekNextStartedActivity() }
        assertEquals(DrasaLorActivity::class.java.name, editorIntent!!.component!!.className)
        val photo = editorIntent.getParcelableArrayListExtra<ImageInfo>("params_photo_infos")!!.single()
        val pixel = BitmapFactory.decodeFile(Uri.parse(photo.url).path!!).getPixel(32, 24)
        assertEquals("the picture is grey", Color.red(pixel).toFloat(), Color.blue(pixel).toFloat(), 8f)

        // The editor opens on a collage of that picture.
        val editor = Robolectric.buildActivity(DrasaLorActivity::class.java, editorIntent).setup()
        val cache = GlobalContext.get().get<CollageCache>()
        val shown = await(30_000) {
            val state = Bundle().also { editor.saveInstanceState(it) }
            state.takeIf { it.containsKey("collage_json_file") }?.let { cache.restore(it).unflaggedScraps }?.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf(photo.url), shown!!.map { it.image.url })
    }
}
