package testsupport

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import androidx.work.Configuration
import androidx.work.WorkManager
import app.tools.BundleRepository
import background.BackgroundBundle
import background.BackgroundPickerItem
import com.garviria.common.CBPointF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.gesture.dispatcher.CollageGestureDispatcher
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.model.CollageProjectState
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.CollageImageService
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactory
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ElroDor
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
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.android.AppHolder
import com.garviria.util.config.AdderMenuPrefs
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import option.Option
import option.OptionProvider
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric

private var time = 0L

/** One touch of one finger on the collage view, 40 ms after the last one. */
fun CollageView.touch(action: Int, x: Float, y: Float) {
    time += 40
    onTouchEvent(MotionEvent.obtain(0L, time, action, x, y, 0))
}

/**
 * An editor session (DrasaLorWidget) on a 600 x 600 collage, built from the app's own parts (Koin
 * from AppKoin must be started): its manipulator factory, its collage presenter and the editor.
 */
object TestEditor {

    /** The editor only keeps the analyzer for photo scraps; the tests add none through it. */
    object NoImageAnalyzer : ImageAnalyzer {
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

    val schedulers = object : SchedulerProvider {
        override val ioScheduler = Schedulers.trampoline()
        override val mainScheduler = Schedulers.trampoline()
    }

    /** Backgrounds of one bundle (none by default). */
    fun bundles(bundle: BackgroundBundle? = null, items: List<BackgroundPickerItem> = emptyList()) =
        object : BundleRepository {
            override fun observeBundles(): Observable<List<BackgroundBundle>> =
                if (bundle == null) Observable.never() else Observable.just(listOf(bundle))
            override fun getBundles(bundleId: String): Single<List<BackgroundPickerItem>> =
                if (bundle == null) Single.never() else Single.just(items)
            override fun refresh() = Unit
        }

    /** Plain photo scrap widgets. */
    val plainWidgets = object : ScrapWidgetFactory() {
        override fun createWidget(scrap: BaseScrapModel): ScrapWidget =
            object : ScrapWidget(scrap, ScrapType.PHOTO, schedulers) {}
    }

    /** The editor, its factory joined to it and its collage presenter started. */
    fun create(
        context: Context,
        collage: Collage = Collage.create(600, 600, Background.transparent),
        bundles: BundleRepository = bundles(),
        widgets: ScrapWidgetFactory = plainWidgets,
    ): DrasaLorWidget {
        val koin = GlobalContext.get()
        val factory = ManipulatorFactory(
            object : OptionProvider {
                override fun loadOptions(): Single<List<Option>> = Single.just(emptyList())
            },
            bundles,
            koin.get(),
            object : CollageImageService {
                override fun getImageSize(url: String, collageId: Long) = CBSizeF(0f, 0f)
            },
            NoImageAnalyzer,
        )
        val presenter = CollageWidgetPresenter(collage, schedulers, widgets, Background.transparent)
        val editor = DrasaLorWidget(
            CollageProjectState(1, 0, false, false, false, PageCollage.create(collage)),
            true,
            factory,
            AdderMenuPrefs(context.getSharedPreferences("test-editor", 0)),
            presenter,
            schedulers,
            AnalyticsEvents(koin.get()),
        )
        factory.setDrasaLorWidget(editor)
        presenter.start()
        return editor
    }

    /** What the app's start sets up for the editor: Koin (stop it with AppKoin.stop), the editor's environment. */
    fun startApp(context: Context) {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
        AppHolder.init(context)
    }

    /** [startApp] plus what the editor's screens also find after the app's start: the image loader, WorkManager. */
    fun startScreens(context: Context) {
        startApp(context)
        ElroDor.init(context)
        WorkManager.initialize(context, Configuration.Builder().build())
    }

    /**
     * The started editor (scrap widgets from Koin, collage manipulator started) shown in a collage view
     * of an activity, which hands its touches to the editor's collage gesture dispatcher.
     */
    fun onView(context: Context, collage: Collage = Collage.create(600, 600, Background.transparent)): Pair<DrasaLorWidget, CollageView> {
        val widgets = GlobalContext.get().get<ScrapWidgetFactoryImpl> { parametersOf(collage.id.toString()) }
        val editor = create(context, collage, widgets = widgets)
        editor.start()
        editor.collageManipulator.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CollageView(activity)
        activity.setContentView(view)
        view.drasaLorWidget = editor
        view.setGestureDispatcher(CollageGestureDispatcher(editor))
        return editor to view
    }

    /** A 200 x 100 photo added at (200, 250) as the editor adds one. */
    fun addPhoto(editor: DrasaLorWidget): BaseScrapModel {
        val photo = ImageScrapModel.createEmpty().apply { size = CBSizeF(200f, 100f) }
        editor.manipulatorProvider.createScrapManipulator(CBPointF(200f, 250f), photo).start()
        return editor.collage.scraps.last()
    }
}
