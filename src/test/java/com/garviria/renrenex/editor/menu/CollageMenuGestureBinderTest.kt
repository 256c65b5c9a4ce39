package com.garviria.renrenex.editor.menu

import android.app.Application
import android.graphics.Bitmap
import android.view.MotionEvent
import app.tools.BundleRepository
import background.BackgroundBundle
import background.BackgroundPickerItem
import com.garviria.common.CBPointF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.model.CollageProjectState
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.CollageImageService
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactory
import com.garviria.renrenex.imageanalyzer.AnalysisResult
import com.garviria.renrenex.imageanalyzer.ColorPalette
import com.garviria.renrenex.imageanalyzer.CutoutRequest
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.ImageAutoCutResult
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.touch.CBTouch
import com.garviria.util.config.AdderMenuPrefs
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import option.Option
import option.OptionProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin

/**
 * The collage view's MotionEvents, turned into gestures by CBTouch and bound through
 * CollageMenuGestureBinder (with its GestureRouter) as the collage dispatcher binds them: a tap on
 * the bare canvas opens the adder menu at the tap, a drag opens nothing, and a tap while the menu
 * is open leaves that menu in place.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageMenuGestureBinderTest {

    private object NoImageAnalyzer : ImageAnalyzer {
        override suspend fun loadImage(
            url: String,
            mainRequest: CutoutRequest,
            fallbackRequest: CutoutRequest?,
            relativeDiskCachePath: String?,
        ): ImageAutoCutResult = error("not used")
        override suspend fun uploadBitmap(bitmap: Bitmap): ColorPalette = error("not used")
        override suspend fun loadImageInfo(imageUrl: String): AnalysisResult = error("not used")
        override suspend fun detectRoi(imageUrl: String): RoiResult = error("not used")
        override fun removeDetectionResult(imageUrl: String) = Unit
        override fun getCachedDetectionResult(imageUrl: String): RoiResult? = null
        override fun isReleased() = false
        override fun release() = Unit
    }

    private val context = RuntimeEnvironment.getApplication()
    private val schedulers = object : SchedulerProvider {
        override val ioScheduler = Schedulers.trampoline()
        override val mainScheduler = Schedulers.trampoline()
    }
    private val motionEvents = PublishSubject.create<MotionEvent>()
    private val lifetime = CompletableSubject.create()
    private var time = 0L

    @Before
    fun start() {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
    }

    @After
    fun stop() {
        lifetime.onComplete()
        AppKoin.stop()
    }

    private fun editor(): DrasaLorWidget {
        val koin = GlobalContext.get()
        val collage = Collage.create(600, 600, Background.transparent)
        val factory = ManipulatorFactory(
            object : OptionProvider {
                override fun loadOptions(): Single<List<Option>> = Single.just(emptyList())
            },
            object : BundleRepository {
                override fun observeBundles(): Observable<List<BackgroundBundle>> = Observable.never()
                override fun getBundles(bundleId: String): Single<List<BackgroundPickerItem>> = Single.never()
                override fun refresh() = Unit
            },
            koin.get(),
            object : CollageImageService {
                override fun getImageSize(url: String, collageId: Long) = CBSizeF(0f, 0f)
            },
            NoImageAnalyzer,
        )
        val presenter = CollageWidgetPresenter(
            collage,
            schedulers,
            object : ScrapWidgetFactory() {
                override fun createWidget(scrap: BaseScrapModel): ScrapWidget =
                    object : ScrapWidget(scrap, ScrapType.PHOTO, schedulers) {}
            },
            Background.transparent
        )
        val editor = DrasaLorWidget(
            CollageProjectState(1, 0, false, false, false, PageCollage.create(collage)),
            true,
            factory,
            AdderMenuPrefs(context.getSharedPreferences("menu-gesture-test", 0)),
            presenter,
            schedulers,
            AnalyticsEvents(koin.get()),
        )
        factory.setDrasaLorWidget(editor)
        presenter.start()
        return editor
    }

    private fun touch(action: Int, x: Float, y: Float) {
        time += 40
        motionEvents.onNext(MotionEvent.obtain(0L, time, action, x, y, 0))
    }

    private fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        time += 1000
    }

    @Test
    fun aCanvasTapOpensTheAdderMenuAndADragDoesNot() {
        val editor = editor()
        CollageMenuGestureBinder(
            editor,
            lifetime,
            CBTouch.gesturesFromMotionEvents(motionEvents),
            CollageMenuGestureBinder.MenuAction.defaultEnabledActions()
        ).bindAllGestures()

        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 160f, 100f)
        touch(MotionEvent.ACTION_MOVE, 220f, 140f)
        touch(MotionEvent.ACTION_UP, 220f, 140f)
        assertEquals(EmptyPresenters.emptyPresenter, editor.currentWidget.value)

        Thread.sleep(350) // past the router's 300 ms window for gesture starts
        tap(300f, 200f)
        val menu = editor.currentWidget.value
        assertTrue(menu is MenuPresenter2)

        Thread.sleep(350)
        tap(50f, 50f)
        assertTrue(editor.currentWidget.value === menu)
    }
}
