package com.garviria.renrenex.editor.widget

import android.app.Application
import android.graphics.Bitmap
import com.garviria.renrenex.imageanalyzer.AnalysisResult
import com.garviria.renrenex.imageanalyzer.ColorPalette
import com.garviria.renrenex.imageanalyzer.CutoutRequest
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.ImageAutoCutResult
import com.garviria.renrenex.imageanalyzer.RoiResult
import app.tools.BundleRepository
import background.BackgroundBundle
import background.BackgroundPickerItem
import com.garviria.common.CBPointF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.model.CollageProjectState
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.CollageImageService
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.config.AdderMenuPrefs
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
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
 * The editor session (DrasaLorWidget) with its undo history: a photo scrap pasted onto the
 * collage and then deleted through the editor's own manipulators is recorded step by step, and
 * undo and redo walk the collage back and forth.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorSessionTest {

    /** The editor only keeps the analyzer for photo scraps; this session adds none through it. */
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

    @Before
    fun start() {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
    }

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun aPastedScrapIsDeletedThenUndoneAndRedone() {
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
            AdderMenuPrefs(context.getSharedPreferences("editor-session-test", 0)),
            presenter,
            schedulers,
            AnalyticsEvents(koin.get()),
        )
        factory.setDrasaLorWidget(editor)
        presenter.start()
        editor.collageManipulator.start()
        val history = editor.collageManipulator.history

        val photo = ImageScrapModel.createEmpty().apply { size = CBSizeF(200f, 100f) }
        factory.createScrapManipulator(CBPointF(120f, 80f), photo).start()

        val pasted = collage.scraps.single()
        assertEquals(CBPointF(120f, 80f), pasted.positioning.point)
        assertTrue(pasted.id != photo.id)
        assertEquals(1, history.undoStack.size)

        ScrapResetPositionExecutor(editor, presenter.findScrapWidget(pasted.id)!!).start()
        assertTrue(collage.scraps.isEmpty())
        assertEquals(2, history.undoStack.size)

        editor.collageManipulator.undo()
        assertEquals(listOf(pasted.id), collage.scraps.map { it.id })
        editor.collageManipulator.undo()
        assertTrue(collage.scraps.isEmpty())
        assertEquals(2, history.redoStack.size)

        editor.collageManipulator.redo()
        assertEquals(listOf(pasted.id), collage.scraps.map { it.id })
        editor.collageManipulator.redo()
        assertTrue(collage.scraps.isEmpty())
        assertEquals(0, history.redoStack.size)
    }
}
