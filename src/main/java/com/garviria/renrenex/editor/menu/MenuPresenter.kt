/*
 * Shows a small adder menu at menuPosition and passes addScrapPosition to the pickers, so new
 * scraps are placed at that point. showMenu first shows an empty lifecycle and installs the menu
 * after a delay; it keeps handling actions until finish is called. showMenuWithoutDelay installs
 * the menu at once and finishes after the first action or when the menu closes. Both subscriptions
 * end when completeSubject completes, and `from` tags every analytics event with where the menu
 * was opened.
 */
package com.garviria.renrenex.editor.menu

import android.annotation.SuppressLint
import com.garviria.common.CBPointF
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.RxUtils
import domain.event.DomainEvent
import experiment.Experiment
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

class MenuPresenter(
    private val drasaLorWidget: DrasaLorWidget,
    private val menuPosition: CBPointF,
    private val addScrapPosition: CBPointF,
    private val from: String
) {
    /**
     * Looked up once, at construction, under the key "slideshow_enabled".
     */
    private val slideshowConfig: Experiment =
        ServiceLocator.get(
            Experiment::class.java,
            "slideshow_enabled"
        )

    /**
     * Passed as the end signal to every RxUtils subscription, and completed by finish().
     */
    private val completeSubject = CompletableSubject.create()

    private fun openCamera() {
        drasaLorWidget.manipulatorProvider.createEditorMenu().start()
    }

    private fun openEditor() {
        drasaLorWidget.eventSender.openPhotoPicker("editor")
        drasaLorWidget.manipulatorProvider.createScrapMenu(addScrapPosition).start()
    }

    private fun openSticker() {
        // The same item limit as in buildItems, checked again at tap time because the item count
        // may have changed since the menu was built.
        if (drasaLorWidget.collage.itemCount >= AppEnvironment.ParallelismConfig.getParallelism()) {
            drasaLorWidget.sendSignal(DomainEvent.Opened)
            return
        }
        drasaLorWidget.manipulatorProvider.createExternalPicker(null, addScrapPosition)
    }

    private fun openStickerPicker() {
        drasaLorWidget.eventSender.openStickerPicker(EntryPoint.StickerPicker.eventValue)
        drasaLorWidget.manipulatorProvider.openCanvasMenu(addScrapPosition)
    }

    private fun showUpgrade() {
        drasaLorWidget.sendSignal(DomainEvent.Touched(addScrapPosition))
    }

    private fun openSomething() {
        drasaLorWidget.manipulatorProvider.createImagePicker(addScrapPosition).start()
    }

    private fun openShapes() {
        drasaLorWidget.eventSender.openBackgroundPicker("adder menu")
        drasaLorWidget.manipulatorProvider.createBackgroundPicker().start()
    }

    /**
     * fromCallable runs when the Single is subscribed, so the empty lifecycle replaces the current
     * widget at once. The menu appears only after the delay, which defaults to 300 milliseconds.
     * Selecting an action does not end this menu.
     */
    fun showMenu(delay: Long = 300) {
        val items = buildItems()
        val menuPresenter = CollageMenuPresenter(items, menuPosition, MenuStyle.MINI_ADDER)
        val delayObservable = Single.fromCallable {
            drasaLorWidget.currentWidget.setValue(EmptyPresenters.emptyLifecycle)
        }.delay(delay, TimeUnit.MILLISECONDS)
        RxUtils.subscribeSingleUntil(delayObservable, completeSubject) {
            drasaLorWidget.currentWidget.setValue(menuPresenter)
        }
        RxUtils.observeUntil(menuPresenter.actionSubject, completeSubject) { action ->
            MenuScrapActions.resetCollageState(drasaLorWidget)

            // Every action resets collage state, but only AdderMenuItem actions are dispatched.
            if (action is AdderMenuItem) {
                handleAction(action)
            }
        }
    }

    /**
     * Returns three or four items. The slideshow entry is left out at the item limit: with a limit
     * of 10 and 10 items in the collage, only photos, stickers and text are listed.
     */
    private fun buildItems(): List<MenuAction> {
        val list = mutableListOf<MenuAction>()
        val scrapCount = drasaLorWidget.collage.itemCount
        list.add(AddPhotosAction)
        if (slideshowConfig.isVariantA && scrapCount < AppEnvironment.ParallelismConfig.getParallelism()) {
            list.add(SlideshowAction)
        }
        list.add(AddStickersItem)
        list.add(AddTextItem)
        return list
    }

    /**
     * The closeSignal subscription is not bound to completeSubject. Any action, including one that
     * is not an AdderMenuItem, ends the menu through finish().
     */
    @SuppressLint("CheckResult")
    fun showMenuWithoutDelay() {
        val items = buildItems()
        val menuPresenter = CollageMenuPresenter(items, menuPosition, MenuStyle.MINI_ADDER)
        drasaLorWidget.currentWidget.setValue(menuPresenter)
        menuPresenter.closeSignal.subscribe {
            finish()
        }
        RxUtils.observeUntil(menuPresenter.actionSubject, completeSubject) { action ->
            MenuScrapActions.resetCollageState(drasaLorWidget)
            if (action is AdderMenuItem) {
                handleAction(action)
            }
            finish()
        }
    }

    /**
     * Completing a CompletableSubject is final, so calling finish again has no effect, and every
     * subscription tied to it ends.
     */
    fun finish() {
        completeSubject.onComplete()
    }

    /**
     * Logs the action with the caller's `from` value, applies the same 50-scrap MarkerAction
     * limit, and then dispatches. Only the seven listed actions do anything here.
     */
    private fun handleAction(action: MenuAction) {
        drasaLorWidget.eventSender.adderMenu(action.label, from)

        if (action is MarkerAction
            && drasaLorWidget.collage.scraps.size >= 50
        ) {
            drasaLorWidget.signalSubject.onNext(DomainEvent.Cleared)
            return
        }

        when {
            action == AddPhotosAction -> openEditor()
            action == AddStickersItem -> openStickerPicker()
            // The text action sends Touched carrying the add position instead of opening a picker.
            action == AddTextItem -> showUpgrade()
            action == SlideshowAction -> openSticker()
            action == PhotosFromWebAction -> openSomething()
            action == DoodleMenuAction -> openCamera()
            action == ChangeBackgroundAction -> openShapes()
        }
    }
}
