package com.garviria.renrenex.editor.layoutpicker.view.background

import android.app.Application
import android.graphics.Bitmap
import android.view.View
import app.tools.BundleRepository
import background.BackgroundBundle
import background.BackgroundPickerItem
import com.garviria.common.CBSizeF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.model.CollageProjectState
import com.garviria.renrenex.editor.pickers.BackgroundPickerPresenter
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.CollageImageService
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactory
import com.garviria.renrenex.imageanalyzer.AnalysisResult
import com.garviria.renrenex.imageanalyzer.ColorPalette
import com.garviria.renrenex.imageanalyzer.CutoutRequest
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.ImageAutoCutResult
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.android.AppHolder
import com.garviria.util.config.AdderMenuPrefs
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import option.Option
import option.OptionProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import testsupport.AppKoin

/**
 * The editor's background picker: the background picker opened through the editor's manipulator
 * factory shows the bundle's backgrounds in the background picker view, and tapping one applies
 * it to the collage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundPickerViewTest {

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

    private val bundle = BackgroundBundle("com.test.bg.paper", true, true, false, false, false, "file:///paper.png")
    private val items = listOf("paper_a", "paper_b", "paper_c").map {
        BackgroundPickerItem(Background.fromUrl("file:///bg/com.test.bg.paper/$it.jpg"), "", bundle.bundleId)
    }

    @Before
    fun start() {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
        // The app holder and the image loader the thumbnails load through, started as the app's
        // start-up does.
        AppHolder.init(context)
        ElroDor.init(context)
    }

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun tappingABackgroundAppliesItToTheCollage() {
        val koin = GlobalContext.get()
        val collage = Collage.create(600, 600, Background.transparent)
        val factory = ManipulatorFactory(
            object : OptionProvider {
                override fun loadOptions(): Single<List<Option>> = Single.just(emptyList())
            },
            object : BundleRepository {
                override fun observeBundles(): Observable<List<BackgroundBundle>> = Observable.just(listOf(bundle))
                override fun getBundles(bundleId: String): Single<List<BackgroundPickerItem>> = Single.just(items)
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
            AdderMenuPrefs(context.getSharedPreferences("background-picker-test", 0)),
            presenter,
            schedulers,
            AnalyticsEvents(koin.get()),
        )
        factory.setDrasaLorWidget(editor)
        presenter.start()
        editor.collageManipulator.start()

        val picker = factory.createBackgroundPicker() as BackgroundPickerPresenter
        picker.start()

        val view = BackgroundPickerView(context, null, 0)
        view.bind(picker.backgroundPickerWidget)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 1080, 400)
        shadowOf(Looper.getMainLooper()).idle()

        // The bundle's three backgrounds are shown; the second one is tapped.
        val list = view.findViewById<androidx.recyclerview.widget.RecyclerView>(
            com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds.primaryList
        )
        assertEquals(3, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds2.checkable_view)
            .performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(items[1].background.url, collage.background.url)
    }
}
