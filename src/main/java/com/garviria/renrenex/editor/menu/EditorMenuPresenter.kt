/*
 * Builds the adder bar's item list from user settings, an experiment and the project state, and
 * publishes it through a ValueSubject that the UI reads via getItems. The list is built once at
 * construction and rebuilt only when refreshItems is called, so a settings change shows up only
 * after that call. When an item is tapped, onItemSelected logs it, refuses MarkerAction items once
 * the collage holds 50 scraps, and otherwise hands the item to one private helper, which starts a
 * manipulator or sends a DomainEvent through the widget. A separate ValueSubject tracks whether
 * the "more" popup is open.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.config.EventAvailability
import com.garviria.util.rxutil.ValueSubject
import com.garviria.renrenex.google_beta.R
import domain.event.DomainEvent
import experiment.Experiment
import io.reactivex.subjects.CompletableSubject
import collage.CollageScrap

class EditorMenuPresenter(
    private val drasaLorWidget: DrasaLorWidget,
    private val slideshowConfig: Experiment,
) : CollageScrap {

    /**
     * Filled at construction. This works because constructor properties are assigned before this
     * initializer runs. refreshItems replaces the whole list.
     */
    private val items = ValueSubject<List<AdderMenuItem>>(buildItems())

    /**
     * Completed by stop(). A CompletableSubject completes only once, so any later stop() calls
     * have no further effect.
     */
    private val completeSubject: CompletableSubject = CompletableSubject.create()

    private fun openCamera() {
        drasaLorWidget.manipulatorProvider.createEditorMenu().start()
    }

    private fun openStickerEditor() {
        drasaLorWidget.eventSender.openPhotoPicker("editor")
        drasaLorWidget.manipulatorProvider.createScrapMenu().start()
    }

    private fun addPhoto() {
        // The limit comes from ParallelismConfig. With a limit of 10 and 10 items already in the
        // collage, Opened is sent and no picker is created.
        if (drasaLorWidget.collage.itemCount >= AppEnvironment.ParallelismConfig.getParallelism()) {
            drasaLorWidget.sendSignal(DomainEvent.Opened)
            return
        }
        drasaLorWidget.manipulatorProvider.createExternalPicker(null)
    }

    private fun openStickers() {
        drasaLorWidget.eventSender.openStickerPicker(EntryPoint.StickerPicker.eventValue)
        drasaLorWidget.manipulatorProvider.openCanvasMenu()
    }

    private fun openFilters() {
        drasaLorWidget.manipulatorProvider.createImagePicker().start()
    }

    private fun openAlbum() {
        // With no scraps there is nothing to animate, so a message is shown and no picker opens.
        if (drasaLorWidget.collage.scraps.isEmpty()) {
            drasaLorWidget.sendSignal(DomainEvent.ShowMessage(R.string.editor_no_scraps))
            return
        }
        drasaLorWidget.manipulatorProvider.openAnimationPicker()
    }

    private fun openBackground() {
        drasaLorWidget.eventSender.openBackgroundPicker("bar")
        drasaLorWidget.manipulatorProvider.createBackgroundPicker().start()
    }

    private fun hideMenu() {
        drasaLorWidget.sendSignal(DomainEvent.Created(false))
    }

    /**
     * Has no backing field, so it is worked out again on every read.
     */
    val isXmasAssetsEnabled: Boolean
        get() = EventAvailability.isWithinPeriod("event_xmas_assets_2023")

    /**
     * The eight base items always appear, in this order, and the flags can only append more after
     * them. With every flag off the list has 8 entries; with every flag on it has 13. The local
     * names do not match the settings they read: isDebugMode reads getUnfrozenAll and enablePages
     * reads getDebugPanel, so check the getter before changing a condition.
     */
    private fun buildItems(): List<AdderMenuItem> {
        val isDebugMode = drasaLorWidget.userSetting.getUnfrozenAll()
        val enablePages = drasaLorWidget.userSetting.getDebugPanel()
        val changeStrategy = drasaLorWidget.userSetting.getStrategyPicker()
        val enablePagesEdit = drasaLorWidget.collageProjectState.enableMultiPage

        val items = buildList {
            add(ChangeLayoutAction)
            add(ChangeBackgroundAction)
            add(AddPhotosAction)
            add(AddStickersItem)
            add(AddTextItem)
            add(PhotosFromWebAction)
            add(DoodleMenuAction)
            add(AddAnimationsAction)

            if (slideshowConfig.isVariantA) {
                add(SlideshowAction)
            }

            if (changeStrategy) {
                add(ChangeStrategyAction)
            }

            if (isDebugMode) {
                add(UnFrozenAction)
            }

            if (enablePages) {
                add(DebugPanelMenuItem)
            }

            if (enablePagesEdit) {
                // The item carries the current page count. Because PagesMenuItem compares by that
                // count, a rebuilt list with a different count gives an item that is not equal to
                // the old one.
                add(PagesMenuItem(drasaLorWidget.collageProjectState.totalCount))
            }
        }
        return items

    }

    private fun openTutorial() {
        drasaLorWidget.signalSubject.onNext(DomainEvent.Touched())
    }

    private fun openSettings() {
        drasaLorWidget.manipulatorProvider.createPickerAction()
    }

    private fun openSharing() {
        drasaLorWidget.manipulatorProvider.openPickerPanel()
    }

    private fun showCollage() {
        drasaLorWidget.sendSignal(DomainEvent.Reset)
    }

    private fun openShop() {
        drasaLorWidget.manipulatorProvider.createManipulatorExecutor().start()
    }

    fun getItems(): ValueSubject<List<AdderMenuItem>> {
        return items
    }

    /**
     * The tap is reported with the "bar" source before any check runs, so analytics also counts
     * taps that are then refused. Singleton items are matched with ==, but PagesMenuItem needs an
     * `is` check because a new instance is built on each refresh. An item with no branch here does
     * nothing.
     */
    fun onItemSelected(action: AdderMenuItem) {
        drasaLorWidget.eventSender.adderMenu(action.label, "bar")

        // MarkerAction items are refused at 50 or more scraps. At exactly 50, Cleared is emitted
        // and nothing opens; at 49 the item proceeds to dispatch.
        if (action is MarkerAction
            && drasaLorWidget.collage.scraps.size >= 50
        ) {
            drasaLorWidget.signalSubject.onNext(DomainEvent.Cleared)
            return
        }

        when {
            action == AddPhotosAction -> openStickerEditor()
            action == PhotosFromWebAction -> openFilters()
            action == AddStickersItem -> openStickers()
            action == DoodleMenuAction -> openCamera()
            action == SlideshowAction -> addPhoto()
            action == AddTextItem -> openTutorial()
            action == ChangeBackgroundAction -> openBackground()
            action == ChangeLayoutAction -> hideMenu()
            action == ChangeStrategyAction -> showCollage()
            action == AddAnimationsAction -> openAlbum()
            action == UnFrozenAction -> openShop()
            action == DebugPanelMenuItem -> openSettings()
            action is PagesMenuItem -> openSharing()
        }
    }

    /**
     * Nothing to set up here, because the items are already built in the property initializer.
     */
    override fun start() {

    }

    override fun stop() {
        completeSubject.onComplete()
    }

    /**
     * Call this after settings, the experiment or the page count change. Subscribers of getItems
     * then receive a freshly built list.
     */
    fun refreshItems() {
        items.setValue(buildItems())
    }

    /** The adder bar's "more" popup (AdderBarMorePopupView) is open while this holds true. */
    val isMorePopupShowing = ValueSubject(false)

    /** Closes the "more" popup, as when the editor switches to another page. */
    fun dismiss() {
        isMorePopupShowing.value = false
    }

    companion object
}
