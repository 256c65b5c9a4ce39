/*
 * Builds the editor's tools, pickers, menus, actions and save flows, each bound to the current
 * DrasaLorWidget and to the repositories and services passed to the constructor. A caller must
 * inject the widget with setDrasaLorWidget, and the save policy with setSaveService, before
 * calling the matching methods. Most create methods return an unstarted object for the caller to
 * drive, while the open, prompt, pause, exit and finish methods start what they build at once.
 * Several photo flows share one scrap factory, and the text and background color pickers share one
 * callback builder.
 */
package com.garviria.renrenex.editor.manipulator

import app.colorpicker.ColorOptionSources
import app.scrap2.CollagePhotoScrapFactory
import app.scrap2.TaggedPhotoScrapFactory
import app.text.TextScrapFactory
import app.tools.BundleRepository
import com.garviria.common.CBPointF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint

import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import com.garviria.renrenex.editor.manipulator.executor.UnfreezeAllExecutor
import com.garviria.renrenex.editor.manipulator.executor.SetBackgroundExecutor
import com.garviria.renrenex.editor.manipulator.flow.AddPhotosCommandFlow
import com.garviria.renrenex.editor.manipulator.flow.ImageScrapPickFlow
import com.garviria.renrenex.editor.manipulator.flow.MultiPhotoFlow
import com.garviria.renrenex.editor.manipulator.flow.PhotoFitFlow
import com.garviria.renrenex.editor.manipulator.flow.SaveFolderSizeFlow
import com.garviria.renrenex.editor.manipulator.flow.SaveResultFlow
import com.garviria.renrenex.editor.manipulator.flow.SinglePhotoFlow
import com.garviria.renrenex.editor.manipulator.flow.StopOnSaveFlow
import com.garviria.renrenex.editor.manipulator.flow.WatermarkFlow
import com.garviria.renrenex.editor.menu.AddScrapAtPositionAction
import com.garviria.renrenex.editor.menu.AddTextScrapAction
import com.garviria.renrenex.editor.menu.DuplicateScrapAction
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.PasteScrapAction
import com.garviria.renrenex.editor.menu.SketchManipulator
import com.garviria.renrenex.editor.menu.StickerPickerMenu
import com.garviria.renrenex.editor.menu.WebImagePicker
import com.garviria.renrenex.editor.pickers.AnimationPickerController
import com.garviria.renrenex.editor.pickers.BackgroundPicker
import com.garviria.renrenex.editor.pickers.BorderPicker
import com.garviria.renrenex.editor.pickers.CollageAdjustPicker
import com.garviria.renrenex.editor.pickers.CollagePickerPresenter
import com.garviria.renrenex.editor.pickers.FontPickerPresenter
import com.garviria.renrenex.editor.pickers.TextBackgroundColorPresenter
import com.garviria.renrenex.editor.pickers.TextColorPickerPresenter
import com.garviria.renrenex.editor.pickers.TextEditPresenter
import com.garviria.renrenex.editor.pickers.TextFontPickerPresenter
import com.garviria.renrenex.editor.pickers.TextPicker
import com.garviria.renrenex.editor.pickers.TextPickerController
import com.garviria.renrenex.editor.pickers.TextPickerMode
import com.garviria.renrenex.editor.pickers.TextPickerPresenter
import com.garviria.renrenex.editor.pickers.BackgroundPickerPresenter
import com.garviria.renrenex.editor.pickers.external.ColorEditorPicker
import com.garviria.renrenex.editor.pickers.external.ExternalPickerPresenter
import com.garviria.renrenex.editor.pickers.external.MultiPageEditorPicker
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorPicker
import com.garviria.renrenex.editor.pickers.external.UpdateTarget
import com.garviria.renrenex.editor.pickers.external.UpdateTarget.NoTarget
import com.garviria.renrenex.editor.pickers.external.UpdateTarget.ScrapSelection
import com.garviria.renrenex.editor.pickers.external.UpdateTarget.ScrapTarget
import com.garviria.renrenex.editor.protocol.CollageImageService
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.CommandTool
import com.garviria.renrenex.editor.protocol.EditorTool
import com.garviria.renrenex.editor.protocol.PageEditingPolicy
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSaveController
import com.garviria.renrenex.editor.widget.WatermarkHitArea
import com.garviria.renrenex.imageanalyzer.ImageResourceLoader
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.pickers.animation.AnimationPickerViewModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.textpicker.widget.ColorPickerWidget
import com.garviria.renrenex.textpicker.widget.DefaultTextInput
import com.garviria.renrenex.textpicker.widget.FontTagPickerWidget
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel.Tab
import com.garviria.renrenex.textpicker.widget.TextStylePresenter
import com.garviria.util.ServiceLocator
import fonts.FontViewModel
import io.reactivex.Observable
import io.reactivex.subjects.MaybeSubject
import option.IColorOption
import option.OptionProvider
import slideshow.SlideshowScrap

/**
 * Holds no per-call state apart from the two injected fields. Every method builds a fresh object,
 * so calling a method twice gives two independent tools.
 */
class ManipulatorFactory(
    private val borderColorOptionSource: OptionProvider,
    private val backgroundBundleSource: BundleRepository,
    private val userIapRepository: PurchaseRepository,
    private val collageImageService: CollageImageService,
    private val imageAnalyzer: ImageResourceLoader,
) {

    /**
     * Every create and open method reads this lateinit field, so setDrasaLorWidget must run
     * first, or Kotlin throws UninitializedPropertyAccessException. Tools already built keep the
     * widget they were given even if it is replaced later.
     */
    private lateinit var drasaLorWidget: DrasaLorWidget
    /**
     * Read only by pauseEditor, exitEditor, finishEditor and getSaveService. Those methods throw
     * UninitializedPropertyAccessException until setSaveService has run.
     */
    private lateinit var saveService: PageEditingPolicy
    /**
     * One factory is built from imageAnalyzer when the object is constructed. The external picker,
     * scrap menu, single, replace and multi-photo flows all reuse it, while createImagePicker
     * builds a new TaggedPhotoScrapFactory on each call.
     */
    private val imageAnalyzerCache = CollagePhotoScrapFactory(imageAnalyzer)


    /**
     * Text editor modes
     */

    fun addText(
        defaultText: String,
        touchPosition: CBPointF?,
        startingTab: Tab,
        textPickerStartActions: List<TextPickerMode>
    ): EditorTool {
        // Starts a text tool for a scrap that does not exist yet, seeded with defaultText and an
        // optional touch position. The text factory, color sources and settings are looked up from
        // ServiceLocator on every call rather than held here.
        return TextPickerController.createWithDefaultText(
            drasaLorWidget,
            defaultText,
            touchPosition,
            textPickerStartActions,
            startingTab,
            ServiceLocator.get<TextScrapFactory>(),
            ServiceLocator.get<ColorOptionSources>(),
            ServiceLocator.get<CollageModelSettings>(),
        )


    }

    /**
     * maxWidth is passed through unchanged. This method neither checks nor clamps it.
     */
    fun createTextWidthPicker(
        textPickerWidget: TextPickerViewModel,
        pickerContainer: StateProvider,
        maxWidth: Int
    ) =
        TextPicker(
            textPickerWidget,
            pickerContainer,
            drasaLorWidget,
            maxWidth
        )

    /**
     * Returned as a CommandTool. The fontChange stream is handed straight to the presenter, which
     * is tied to the same text view model and widget.
     */
    fun createFontPicker(
        textPickerWidget: TextPickerViewModel,
        pickerContainer: StateProvider,
        fontChange: Observable<FontViewModel>
    ): CommandTool =
        FontPickerPresenter(
            textPickerWidget,
            pickerContainer,
            drasaLorWidget,
            fontChange
        )

    /**
     * The font name of the text store's current scrap is read once, here, when the widget is
     * built. The first widget argument's type is inferred from the FontTagPickerWidget parameter
     * and resolved through ServiceLocator.
     */
    fun createFontTagPicker(
        pickerContainer: StateProvider,
        textPickerWidget: TextPickerViewModel,
        defaultFontName: String,
        initialFontTagId: Long?
    ) = TextFontPickerPresenter(
        pickerContainer,
        FontTagPickerWidget(
            ServiceLocator.get(),
            userIapRepository.subscriptionChanges,
            defaultFontName,
            initialFontTagId,
            textPickerWidget.textModelStore.currentScrap.font.fontName
        ),
        drasaLorWidget,
        drasaLorWidget.collage,
        textPickerWidget,
        analytics
    )

    /**
     * Background color options become an Observable and are filtered to IColorOption, so other
     * option kinds never reach the widget. The initial color comes from the current scrap. The
     * callback targets ScrapSelection, whereas the text color picker below uses ScrapTarget.
     */
    fun createTextBackgroundPicker(
        pickerContainer: StateProvider,
        textPickerWidget: TextPickerViewModel
    ) =
        TextBackgroundColorPresenter(
            pickerContainer,
            ColorPickerWidget(
                ServiceLocator.get<ColorOptionSources>().backgroundColorOptions().toObservable().map { it.filterIsInstance<IColorOption>() },
                textPickerWidget.textModelStore.currentScrap.backgroundColor,
                Tab.BACKGROUND
            ),
            drasaLorWidget.collage,
            textPickerWidget,
            analytics,
            createPickerCallback(ScrapSelection(textPickerWidget.textScrapModel.id))
        )

    /**
     * Mirrors the background picker but uses the text color options, the scrap's current color and
     * the TEXT_COLOR tab. Its color editor callback targets ScrapTarget with the same scrap id.
     */
    fun createTextColorPicker(
        pickerContainer: StateProvider,
        textPickerWidget: TextPickerViewModel
    ) = TextColorPickerPresenter(
        pickerContainer,
        ColorPickerWidget(
            ServiceLocator.get<ColorOptionSources>().textColorOptions().toObservable().map { it.filterIsInstance<IColorOption>() },
            textPickerWidget.textModelStore.currentScrap.color,
            Tab.TEXT_COLOR
        ),
        drasaLorWidget.collage,
        textPickerWidget,
        analytics,
        createPickerCallback(ScrapTarget(textPickerWidget.textScrapModel.id))
    )

    /**
     * The text input is seeded with the current scrap's text at creation time.
     */
    fun createTextAdjustPicker(
        pickerContainer: StateProvider,
        textPickerWidget: TextPickerViewModel,
        hadAdjustWidth: Boolean
    ) =
        TextEditPresenter(
            pickerContainer,
            DefaultTextInput(textPickerWidget.textModelStore.currentScrap.text),
            drasaLorWidget,
            textPickerWidget
        )

    /**
     * Opens the text tool on an existing scrap model, unlike addText, which takes default text and
     * a touch point. hadAdjustWidth is forwarded to the controller.
     */
    fun editText(
        textScrapModel: TextScrapModel,
        hadAdjustWidth: Boolean,
        startingTab: Tab,
        textPickerStartActions: List<TextPickerMode>
    ): EditorTool {
        return TextPickerController.create(
            drasaLorWidget,
            hadAdjustWidth,
            textScrapModel,
            textPickerStartActions,
            startingTab,
            ServiceLocator.get<TextScrapFactory>(),
            ServiceLocator.get<ColorOptionSources>(),
            ServiceLocator.get<CollageModelSettings>()
        )
    }

    /**
     * The style presenter gets a live stream of scrap changes plus starting values for border,
     * alignment, bending and kerning, all read from the current scrap. The factory itself is
     * passed in as this, so the presenter can request further tools from it.
     */
    fun createTextEffectPicker(
        pickerContainer: StateProvider,
        textPickerWidget: TextPickerViewModel
    ) =
        TextPickerPresenter(
            pickerContainer,
            textPickerWidget.textModelStore.let { store ->
                val current = store.currentScrap
                val flow = store.scrapSubject.observe()
                TextStylePresenter(
                    flow,
                    current.hasBorder,
                    current.alignment,
                    current.bending,
                    current.kerning,
                )
            },
            drasaLorWidget.collage, textPickerWidget,
            this,
            analytics
        )


    /**
     * End of text editor modes
     */
    fun createManipulatorExecutor() = UnfreezeAllExecutor(drasaLorWidget)


    /**
     * Returned unstarted. The slideshow scrap is paired with the given canvas position.
     */
    fun createShapeManipulator(position: CBPointF, model: SlideshowScrap) =
        AddScrapAtPositionAction(
            drasaLorWidget,
            position,
            model
        )

    /**
     * Like createShapeManipulator, but with an image scrap model and PasteScrapAction.
     */
    fun createScrapManipulator(position: CBPointF, model: ImageScrapModel) =
        PasteScrapAction(
            drasaLorWidget,
            position,
            model
        )

    /**
     * Takes no position, only the sketch model and the widget.
     */
    fun createSketchManipulator(sketchScrapModel: PCSketchScrapModel) = DuplicateScrapAction(
        drasaLorWidget,
        sketchScrapModel
    )

    /**
     * Returned unstarted. It wraps a text model the caller has already built.
     */
    fun createTextManipulator(textModel: TextScrapModel) =
        AddTextScrapAction(
            drasaLorWidget,
            textModel
        )

    /**
     * The purchasing flag is read once and a null value becomes false. The hit area therefore
     * keeps whatever value held at this moment, while the flow itself receives the live
     * subscriptionChanges stream.
     */
    fun createCanvasSizeFlow(): WatermarkFlow {
        return WatermarkFlow(
            WatermarkHitArea(
                drasaLorWidget.collageProvider.canvasSize,
                userIapRepository.isPurchasing.value
                    ?: false
            ),
            drasaLorWidget,
            userIapRepository.subscriptionChanges
        )
    }

    /**
     * Replacing the widget affects only tools built afterwards. It must be called before any
     * method that reads drasaLorWidget.
     */
    fun setDrasaLorWidget(widget: DrasaLorWidget) {
        this.drasaLorWidget = widget
    }


    /**
     * Must run before any save-related method, or reading the lateinit field throws.
     */
    fun setSaveService(saveService: PageEditingPolicy) {
        this.saveService = saveService
    }

    /**
     * Unlike the other create methods, this one starts the picker through also before returning
     * it. A null scrap is passed on as is.
     */
    fun createExternalPicker(
        scrap: SlideshowScrap?,
        touchPoint: CBPointF? = null
    ) = SlideshowEditorPicker(
        drasaLorWidget,
        imageAnalyzerCache,
        scrap,
        touchPoint,
    ).also { it.start() }

    /**
     * Resolved from ServiceLocator on first access and then reused. Because the delegate is lazy,
     * its position after the methods that use it does not matter.
     */
    private val analytics: AnalyticsEvents by lazy {
        ServiceLocator.get()
    }

    /**
     * Starts the menu at once and returns nothing, so the caller gets no handle to it.
     */
    fun openCanvasMenu(touchPoint: CBPointF? = null) {
        StickerPickerMenu(
            drasaLorWidget,
            touchPoint
        ).start()
    }


    /**
     * Each call creates a new view model. The widget is passed twice, filling two constructor
     * roles.
     */
    fun openAnimationPicker() {
        val pickerWidget = AnimationPickerViewModel()
        val picker = AnimationPickerController(
            drasaLorWidget,
            pickerWidget,
            drasaLorWidget,
            analytics
        )
        // start() runs before the picker widget is shown, and this order is kept.
        picker.start()
        drasaLorWidget.state.add(pickerWidget)
    }

    /**
     * The layer presenter is started before it is handed to the collage presenter, which is then
     * started. The layer presenter is added to the widget state last.
     */
    fun openLayerAdjustmentPicker() {
        val layerPicker = LayerAdjustmentPresenter()
        layerPicker.start()
        val picker = CollagePickerPresenter(
            drasaLorWidget,
            drasaLorWidget,
            layerPicker,
            analytics
        )
        picker.start()
        drasaLorWidget.state.add(layerPicker)
    }

    /**
     * Each call builds and starts a new MultiPageEditorPicker through createPhotoPicker.
     */
    fun openPickerPanel() {
        createPhotoPicker().start()
    }

    /**
     * Each save entry point builds a new CollageSaveController that differs only in its trigger:
     * SYSTEM_PAUSE here goes to StopOnSaveFlow, BACK to SaveResultFlow and DONE to
     * SaveFolderSizeFlow.
     */
    fun pauseEditor() {
        StopOnSaveFlow(
            drasaLorWidget,
            CollageSaveController(
                CollageSaveController.SaveTrigger.SYSTEM_PAUSE,
                drasaLorWidget,
                saveService,
                collageImageService
            )
        ).start()
    }

    /**
     * Uses the BACK trigger and SaveResultFlow. Like the other save methods, it needs
     * setSaveService to have run.
     */
    fun exitEditor() {
        SaveResultFlow(
            drasaLorWidget,
            CollageSaveController(
                CollageSaveController.SaveTrigger.BACK,
                drasaLorWidget,
                saveService,
                collageImageService
            )
        ).start()
    }

    /**
     * Uses the DONE trigger and SaveFolderSizeFlow.
     */
    fun finishEditor() {
        SaveFolderSizeFlow(
            drasaLorWidget,
            CollageSaveController(
                CollageSaveController.SaveTrigger.DONE,
                drasaLorWidget,
                saveService,
                collageImageService
            )
        ).start()
    }

    /**
     * Nothing is built when shouldShowRollout(from) returns false. Otherwise the caller's entry
     * point and bundleId go to the presenter, which is started at once.
     */
    fun promptVipBundle(from: EntryPoint, bundleId: String = "") {
        if (!VipPopUpActivity.shouldShowRollout(from)) return
        ExternalPickerPresenter(
            drasaLorWidget,
            from,
            bundleId
        ).start()
    }

    fun promptVipLaunch() {
        // Uses the fixed DrasaLorLaunch entry point and no bundle id, and returns early when
        // the pop-up should not be shown.
        if (!VipPopUpActivity.shouldShowPopUp()) return
        ExternalPickerPresenter(
            drasaLorWidget,
            EntryPoint.DrasaLorLaunch,
            ""

        ).start()
    }

    /**
     * Returned unstarted and bound only to the widget.
     */
    fun createEditorMenu() = SketchManipulator(drasaLorWidget)

    /**
     * Shares the single scrap factory built at construction.
     */
    fun createScrapMenu(touchPoint: CBPointF? = null) = GalleryPhotoMenu(
        drasaLorWidget,
        touchPoint,
        imageAnalyzerCache
    )

    /**
     * Builds a new TaggedPhotoScrapFactory from imageAnalyzer on every call instead of reusing the
     * shared factory.
     */
    fun createImagePicker(touchPoint: CBPointF? = null) = WebImagePicker(
        drasaLorWidget,
        TaggedPhotoScrapFactory(imageAnalyzer),
        touchPoint
    )

    /**
     * Settings come from ServiceLocator and border colors from the constructor's option source.
     * The widget fills two constructor roles.
     */
    fun createScrapEditor(scrapModel: BaseScrapModel) = BorderPicker(
        drasaLorWidget,
        ServiceLocator.get<CollageModelSettings>(),
        drasaLorWidget,
        scrapModel,
        borderColorOptionSource,
        analytics
    )

    /**
     * Handles one photo through the shared scrap factory. Compare createMultiPhotoFlow for a list
     * of photos.
     */
    fun createPhotoFlow(photo: ImageInfo): CommandController = SinglePhotoFlow(
        drasaLorWidget,
        photo,
        imageAnalyzerCache
    )

    /**
     * Takes the photo list without the shared scrap factory.
     */
    fun createPhotoPickerFlow(photos: List<ImageInfo>) = AddPhotosCommandFlow(
        drasaLorWidget,
        photos
    )

    /**
     * Throws UninitializedPropertyAccessException if setSaveService has not run.
     */
    fun getSaveService(): PageEditingPolicy {
        return saveService
    }

    /**
     * When url is non-null, a background executor is started first. Only after that is the collage
     * background read and passed to both the picker and the presenter, so both hold the same
     * background reference.
     */
    fun createBackgroundPicker(
        startBackgroundBundleId: String? = null,
        url: String? = null
    ): CommandController {
        url?.let { launchUrl(it) }

        val collageBackground = drasaLorWidget.collage.background
        val presenter = BackgroundPicker(
            backgroundBundleSource,
            collageBackground,
            startBackgroundBundleId
        )
        return BackgroundPickerPresenter(
            drasaLorWidget,
            presenter,
            collageBackground,
            backgroundBundleSource,
            userIapRepository,
            createPickerCallback(NoTarget)
        )
    }

    /**
     * Bound only to the widget and returned unstarted.
     */
    fun createPhotoPicker() = MultiPageEditorPicker(drasaLorWidget)

    /**
     * Unlike createPhotoReplaceFlow, this flow does not get the shared scrap factory.
     */
    fun createPhotoCropFlow(photo: ImageInfo): CommandController = PhotoFitFlow(
        drasaLorWidget,
        photo
    )

    /**
     * Reuses the shared scrap factory, as createPhotoFlow does.
     */
    fun createPhotoReplaceFlow(photo: ImageInfo): CommandController = ImageScrapPickFlow(
        drasaLorWidget,
        photo,
        imageAnalyzerCache
    )

    fun createPickerAction(): CommandController = CollageAdjustPicker(drasaLorWidget)

    /**
     * Receives the raw imageAnalyzer, not the shared scrap factory.
     */
    fun createImageAnalysisTool() = ImageMetadataObserveManipulator(imageAnalyzer)
    /**
     * Takes the whole photo list along with the shared scrap factory.
     */
    fun createMultiPhotoFlow(photos: List<ImageInfo>) = MultiPhotoFlow(
        drasaLorWidget,
        photos,
        imageAnalyzerCache
    )

    /**
     * Starts the executor at once. Its only caller is createBackgroundPicker, and only when a url
     * is given.
     */
    private fun launchUrl(url: String) {
        SetBackgroundExecutor(drasaLorWidget, url).start()
    }

    /**
     * Returns a function that captures target. Each call of that function with a color creates a
     * new MaybeSubject, starts a ColorEditorPicker with the widget, color, target and subject, and
     * returns the subject for the caller to subscribe to. Two calls therefore give two pickers and
     * two independent subjects.
     */
    private fun createPickerCallback(target: UpdateTarget): (Int) -> MaybeSubject<Int> {
        return { color ->
            MaybeSubject.create<Int>().also {
                ColorEditorPicker(
                    drasaLorWidget,
                    color,
                    target,
                    it
                ).start()
            }
        }
    }
}
