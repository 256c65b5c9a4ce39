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
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.pickers.external.PhotoEffectPicker
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import org.junit.Assert.assertNull
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import testsupport.TestEditor
import org.junit.After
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
import org.robolectric.shadows.ShadowSystemClock
import testsupport.AppKoin
import testsupport.tap
import java.io.File
import java.time.Duration

/**
 * The photo-effect tool as the editor opens it on a photo scrap: PhotoEffectNavigator builds the
 * intent from the scrap's PhotoEffectPicker request, the screen shows the photo with its tools,
 * and its answer goes back to the editor's scrap.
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
        EditorEnvironment.environment = AndroidEditorEnvironment(app)
        // The app's start asks billing for the subscription state (AppDelegate); the stand-in
        // answers unpaid.
        ServiceLocator.get(PurchaseRepository::class.java).reset()
    }

    @After
    fun tearDown() = AppKoin.stop()

    /**
     * 20 ms of the main thread. The clock moves on before the due tasks run, as on a device, so
     * a view that re-posts itself until it has a size (the filter list's scroll to its selection)
     * does not hold the clock still.
     */
    private fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        ShadowSystemClock.advanceBy(Duration.ofMillis(20))
        var tasks = 0
        while (!looper.isIdle && tasks++ < 1000) looper.runOneTask()
        Thread.sleep(10)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) step()
        assertTrue(condition())
    }

    private fun semanticsNodes(view: ComposeView): List<SemanticsNode> =
        (view.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    private class Opened(
        val scrap: ImageScrapModel,
        val navigator: PhotoEffectNavigator,
        val requestCode: Int,
        val activity: PhotoEffectActivity,
    )

    /** A photo scrap on the editor's collage, its effect picker's request opened by the navigator. */
    private fun openOnAPhotoScrap(): Opened {
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val collage = Collage.create(600, 600, Background.transparent)
        val editor = TestEditor.create(
            app, collage, widgets = GlobalContext.get().get<ScrapWidgetFactoryImpl> { parametersOf(collage.id.toString()) }
        )
        editor.collageManipulator.start()
        val photoScrap = ImageScrapModel.fromPhoto(ImageInfo(Uri.fromFile(photo).toString(), "", 64, 48))
        editor.manipulatorProvider.createScrapManipulator(CBPointF(300f, 300f), photoScrap).start()
        val scrap = collage.scraps.single() as ImageScrapModel
        PhotoEffectPicker(editor, editor.collageWidget.findScrapWidget(scrap.id) as ImageScrapWidget).start()
        @Suppress("UNCHECKED_CAST")
        val request = editor.EditorReturnReceiver.single { it.type == EditorRequest.RequestType.PhotoEffect }
            as EditorRequest<PhotoEffectState, PhotoEffectResult>

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val navigator = PhotoEffectNavigator(
            request, host, null,
            ServiceLocator.get(ImageFileHelper::class.java), ElroDor.newResourcerManager()
        )
        navigator.start()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(host).nextStartedActivityForResult

        val activity = Robolectric.buildActivity(PhotoEffectActivity::class.java, started.intent).setup().get()
        val compose = activity.findViewById<ComposeView>(R.id.compose_view)
        idleUntil { activity.findViewById<View>(R.id.loading_view).visibility == View.GONE && semanticsNodes(compose).isNotEmpty() }
        return Opened(scrap, navigator, started.requestCode, activity)
    }

    /** The screen's answer handed to the navigator, as the editor's activity result does. */
    private fun answer(opened: Opened) {
        idleUntil { opened.activity.isFinishing }
        val result = shadowOf(opened.activity)
        opened.navigator.handle(ActivityResultHolder(opened.requestCode, result.resultCode, result.resultIntent, false))
        step()
    }


    @Test
    fun opensOnTheNavigatorsIntentAndClosesBackToTheEditor() {
        val opened = openOnAPhotoScrap()
        assertEquals("Effects", opened.activity.findViewById<android.widget.TextView>(R.id.title_view).text.toString())

        // Closing without an edit hands the editor back a cancel: the scrap keeps no effects.
        tap(opened.activity.findViewById(R.id.primary_button))
        answer(opened)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(opened.activity).resultCode)
        assertNull(opened.scrap.effects)
    }

    @Test
    fun aPhotoThatCannotBeLoadedClosesTheScreen() {
        val missing = Uri.fromFile(File(app.cacheDir, "missing.png")).toString()
        val intent = PhotoEffectActivity.createStartIntent(app, File(app.cacheDir, "out.png").path, missing, null)
        val activity = Robolectric.buildActivity(PhotoEffectActivity::class.java, intent).setup().get()
        idleUntil { activity.isFinishing }
    }
}
