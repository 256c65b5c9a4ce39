/*
 * Each test starts the app's Koin modules and the Android editor environment. editorWith builds an
 * editor by hand around a collage, using stub providers that give nothing and schedulers that run
 * at once. paletteFor fills a 1080 by 1440 collage with photos and takes the collage config from
 * that editor. It then wraps the config and an image analyzer into the ColorPaletteSource that the
 * generators read. The generator tests block on getCollageOptions, while the analytics and shape
 * tests route the io scheduler to trampoline and reset RxJava's hooks in finally.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import android.app.Application
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.AnalyzedMetadataProvider
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.CollageAnalyzerConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.CollageImageAnalyzer
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.RandomMessagePicker
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.StickerDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.GridAlgorithmOptionGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BrickWallAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BrickWallLayout
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.CollageLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.FastModeLayoutAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.PicWallLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.repository.LayoutShapeRepository
import com.garviria.renrenex.cutout.data.CutoutShapeProvider
import cutout.params.CutoutShape
import io.reactivex.plugins.RxJavaPlugins
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.sendOpenAutoPickerEvent
import experiment.ExperimentConfig
import org.robolectric.shadows.ShadowLog
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.model.CollageProjectState
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.CaptureCollageRequest
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.config.AdderMenuPrefs
import app.tools.BundleRepository
import background.BackgroundBundle
import background.BackgroundPickerItem
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.CollageImageService
import io.reactivex.Completable
import io.reactivex.Observable
import option.Option
import option.OptionProvider
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The editor's fast mode: from the collage config taken from the editor session, the auto-layout
 * generators (brick wall, symmetric, pic wall, cluster) combined as the layout picker's generator
 * combines them give options that hold every photo of the collage, the symmetric generator gives
 * both its layouts, and the grid generator gives grids of N slots with each photo placed in its own
 * slot; the brick wall gives each photo a row even when wide photos ask for more rows than there
 * are photos, the sticker spot sampler finds a spot on a blank collage, the layout shapes keep a
 * load that delivers while the repository is being built, and opening the picker in the suggestion
 * experiment's variant B without image labelling reports manual curation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoLayoutOptionsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Both schedulers are trampolines, so work runs at once on the calling thread and blocking
     * calls and asserts see its results straight away.
     */
    private val schedulers = object : SchedulerProvider {
        override val ioScheduler = Schedulers.trampoline()
        override val mainScheduler = Schedulers.trampoline()
    }

    /** Thumbnails are off in this config, so nothing is captured. */
    private val noCapture = object : CaptureTaskScheduler {
        override fun cancelAll() = Unit
        // error throws IllegalStateException, so the tests rely on no capture ever being
        // dispatched.
        override fun dispatch(payload: CaptureCollageRequest, priority: Int): Single<File> = error("not used")
    }

    @Before
    fun start() {
        testsupport.AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
    }

    @After
    fun stop() = testsupport.AppKoin.stop()

    private fun editorWith(collage: Collage): DrasaLorWidget {
        // The dependencies that are not stubbed here come from the Koin context started in start.
        val koin = GlobalContext.get()
        val factory = ManipulatorFactory(
            object : OptionProvider {
                // The option provider returns an empty list at once.
                override fun loadOptions(): Single<List<Option>> = Single.just(emptyList())
            },
            object : BundleRepository {
                // No bundles are ever emitted, and requests for a bundle's items never answer.
                override fun observeBundles(): Observable<List<BackgroundBundle>> = Observable.never()
                override fun getBundles(bundleId: String): Single<List<BackgroundPickerItem>> = Single.never()
                override fun refresh() = Unit
            },
            koin.get(),
            object : CollageImageService {
                // Every image is reported as zero by zero.
                override fun getImageSize(url: String, collageId: Long) = CBSizeF(0f, 0f)
            },
            koin.get(),
        )
        val presenter = CollageWidgetPresenter(
            collage, schedulers, koin.get<ScrapWidgetFactoryImpl> { parametersOf("1") }, Background.transparent
        )
        val editor = DrasaLorWidget(
            CollageProjectState(1, 0, false, false, false, PageCollage.create(collage)),
            true,
            factory,
            AdderMenuPrefs(context.getSharedPreferences("auto-layout-test", 0)),
            presenter,
            schedulers,
            AnalyticsEvents(koin.get()),
        )
        // The factory is handed to the editor's constructor, so the editor can only be given back
        // to the factory once it exists.
        factory.setDrasaLorWidget(editor)
        presenter.start()
        return editor
    }

    /** The fast mode's generation context for a collage of [count] photos in the editor. */
    private fun paletteFor(count: Int): Pair<Collage, ColorPaletteSource> {
        val collage = Collage.create(1080, 1440, Background.transparent)
        repeat(count) { i ->
            val (w, h) = if (i % 3 == 0) 800 to 1200 else 1200 to 800
            // Each photo gets its own URL, so a set of URLs tells the photos apart.
            collage.addScrap(ImageScrapModel.fromPhoto(com.garviria.renrenex.model.ImageInfo("file:///p$i.jpg", w, h)))
        }
        val config = CollageConfig.create(editorWith(collage), false)
        // The config must see every photo in the collage before any generator uses it.
        assertEquals(count, config.scraps.size)
        val koin = GlobalContext.get()
        val analyzer = CollageImageAnalyzer(noCapture, koin.get(), RandomMessagePicker())
        return collage to ColorPaletteSource(
            config,
            AnalyzedMetadataProvider(
                analyzer, koin.get(),
                CollageAnalyzerConfig.create(koin.get(), koin.get(), context.cacheDir.path, koin.get())
            )
        )
    }

    @Test
    fun eightPhotosGetAutoLayoutsHoldingEveryPhoto() {
        val (collage, palette) = paletteFor(8)
        // The four auto-layout generators are combined, with sorting turned off.
        val generator = LayoutOptionSorter(
            listOf(
                BrickWallAlgorithm(noCapture, 1),
                CollageLayoutGenerator(noCapture, 1),
                PicWallLayoutGenerator(noCapture, 1),
                FastModeLayoutAlgorithm(noCapture, 1)
            ),
            noCapture,
            sortOutput = false
        )

        val options = generator.getCollageOptions(palette, Completable.never()).blockingGet()
        assertTrue(options.isNotEmpty())
        val photos = collage.scraps.map { it.imageUrl }.toSet()
        options.forEach { option ->
            assertTrue(option.layoutAlgorithm.isAutoLayout())
            assertEquals(8, option.numberOfPhoto)
            val placed = option.collage
            // Compared as sets, each option holds exactly the collage's photos: none is lost and
            // none is added. A duplicated photo would not show up here.
            assertEquals(photos, placed.scraps.map { it.imageUrl }.toSet())
            placed.scraps.forEach {
                val r = it.boundingRectF
                val name = option.layoutAlgorithm.eventName
                // Every photo's bounds must lie inside the canvas, with one pixel of slack for
                // float rounding.
                assertTrue("$name: $r", r.left >= -1f && r.top >= -1f && r.right <= placed.width + 1f && r.bottom <= placed.height + 1f)
            }
        }
    }

    @Test
    fun eightPhotosGetBothSymmetricLayouts() {
        val (_, palette) = paletteFor(8)
        // With eight photos the symmetric generator gives exactly two options.
        assertEquals(2, CollageLayoutGenerator(noCapture, 1).getCollageOptions(palette, Completable.never()).blockingGet().size)
    }

    @Test
    fun gridOptionsPlaceEveryPhotoInItsOwnSlot() {
        for (count in listOf(1, 3, 6)) {
            val (_, palette) = paletteFor(count)
            val options = GridAlgorithmOptionGenerator(noCapture, 0, isSVGOnly = false)
                .getCollageOptions(palette, Completable.never()).blockingGet()
            assertTrue("$count photos", options.isNotEmpty())
            options.forEach { option ->
                val placed = option.collage
                assertEquals(count, placed.grid.slotCount)
                // The slot numbers must be exactly 0 to count - 1, one for each photo.
                assertEquals((0 until count).toSet(), placed.scraps.map { it.frameSlotNumber }.toSet())
                placed.scraps.forEach {
                    // The slot is turned into a pixel rectangle on the placed collage, and the
                    // photo's centre point must fall inside it.
                    val slot = placed.grid.getSlot(it.frameSlotNumber).toRect(placed.width, placed.height)
                    assertTrue("${placed.grid.gridName}: $slot", slot.contains(it.positioning.point.x, it.positioning.point.y))
                }
            }
        }
    }

    @Test
    fun panoramasGetABrickWallWithOneRowEach() {
        // Three 8:1 photos on a square canvas ask for five rows.
        val option = BrickWallLayout().layout(BrickWallLayout.Config(List(3) { CBSize(4000, 500) }, CBSize(1000, 1000)))
        // The layout is not null and places all three photos, even though the photos ask for more
        // rows than there are photos.
        assertEquals(3, option!!.scraps.size)
    }

    @Test
    fun aStickerSpotIsFoundOnABlankCollage() {
        // A count of 1 asks for one spot, and on an empty canvas one spot is found.
        assertEquals(1, StickerDecorator.sample(Collage.create(1080, 1440, Background.transparent), 1).size)
    }

    @Test
    fun variantBWithoutImageLabellingReportsManualCuration() {
        // The variant is saved through the context, where the event code reads it back.
        ExperimentConfig.saveVariant("exp_template_suggestion", "B", context)
        // With io on the trampoline the event is logged before the log is read; the reset in
        // finally keeps this hook away from other tests.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            AnalyticsEvents(GlobalContext.get().get()).sendOpenAutoPickerEvent(editorWith(Collage.create(1080, 1440, Background.transparent)))
        } finally {
            RxJavaPlugins.reset()
        }
        // Robolectric keeps the log lines, and the last line for this tag that opens the picker
        // event is taken.
        val event = ShadowLog.getLogsForTag("DebugEventLogger").last { it.msg.startsWith("sendEvent Open fast mode picker") }
        assertTrue(event.msg, event.msg.endsWith("template, manual_curated]"))
    }

    @Test
    fun layoutShapesKeepALoadThatDeliversAtOnce() {
        // With io on the trampoline, the provider's Single delivers while the repository is still
        // being built.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            val shapes = object : CutoutShapeProvider {
                override fun getCutoutShapes() = Single.just(listOf(CutoutShape("Square", "M 0 0 L 10 0 L 10 10 L 0 10 z")))
            }
            // The provider's square, then the two built-in shapes.
            assertEquals(3, LayoutShapeRepository(shapes).shapes.size)
        } finally {
            // RxJava's hooks are reset even when the assert fails.
            RxJavaPlugins.reset()
        }
    }
}
