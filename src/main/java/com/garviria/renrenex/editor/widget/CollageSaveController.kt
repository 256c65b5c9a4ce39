/*
 * Decides what happens to the collage when the editor ends (save now, ask the user first, or
 * finish without saving) and reports the outcome through result. start() binds the triggers and
 * then does one of three things: it reports NoNeedToSave, it saves at once under SYSTEM_PAUSE, or
 * it runs the back-press flow. The back-press flow may emit on saveStatusSubject or dialogSubject
 * and show the save-edits dialog. Completing closeSubject runs saveCollage and reports Saved,
 * while cancel, discard and certain editor signals report other outcomes. Because resultSubject is
 * a SingleSubject, only the first outcome reaches subscribers.
 */
package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import collage.EditorFlow
import com.garviria.renrenex.editor.protocol.CollageImageService
import com.garviria.renrenex.editor.protocol.PageEditingPolicy
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.util.TaskTag
import com.garviria.util.rxutil.applySchedulers
import app.editor.ComposeMode
import domain.event.DomainEvent
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.MaybeSubject
import io.reactivex.subjects.SingleSubject
import testing.IdlingResourceRegistry
import app.util.tryOrNull
import com.garviria.renrenex.editor.util.isCollageEmpty

/**
 * this widget is responsible for showing save dialog and saving collage when collage editor going to end life
 */
class CollageSaveController(
    private val state: SaveTrigger,
    private val drasaLorWidget: DrasaLorWidget,
    private val saveService: PageEditingPolicy,
    private val collageImageService: CollageImageService
) : CollageScrap {

    /**
     * Set after the first back press on either path, so the empty-collage notice on
     * saveStatusSubject is sent at most once.
     */
    private var confirmShown = false
    /**
     * Limits the save-edits dialog to the first qualifying back press; a later press goes straight
     * to saving.
     */
    private var discardShown = false

    private val resultSubject = SingleSubject.create<SaveDialogResult>()
    /**
     * The map runs once per subscription, so each subscriber that sees NoNeedToSave or Saved while
     * canSaveNow holds sends its own CollageSelected signal.
     */
    val result = resultSubject.hide().map {
        if (it.isSaveFinished() && canSaveNow()) {
            val collage = drasaLorWidget.collage
            drasaLorWidget.sendSignal(DomainEvent.CollageSelected(collage.id))
        }
        it
    }

    private val disposables = CompositeDisposable()
    private val closeSubject = MaybeSubject.create<Unit>()

    val saveStatusSubject = BehaviorSubject.create<Boolean>()
    val dialogSubject = BehaviorSubject.create<Boolean>()

    private val editorMode = drasaLorWidget.flow
    private val editorType = drasaLorWidget.mode

    private fun SaveDialogResult.isSaveFinished() = this == SaveDialogResult.NoNeedToSave || this == SaveDialogResult.Saved

    /**
     * A tile background with no size counts as unset, and only then does prepareCollage ask the
     * image service for a size.
     */
    private fun isBackgroundUnset(collage: Collage) = collage.background.isTile && collage.background.size == null

    private fun prepareCollage() = drasaLorWidget.also { editor ->
        editor.collage.also { collage ->
            if (isBackgroundUnset(collage)) {
                tryOrNull {
                    collage.background =
                        collage.background.copy(size = collageImageService.getImageSize(collage.background.url, collage.id))
                }
            }
        }
    }

    private fun saveCollage(): Completable {
        // Both flags are set as soon as the Completable is built, before it runs, so isWidgetBusy
        // reads true even if the save later fails.
        drasaLorWidget.isCollageSaved = true
        drasaLorWidget.isCollageSavedAtLeastOnce = true
        val collageSaveIdlingResource = IdlingResourceRegistry.get(TaskTag.COLLAGE_SAVE.name)
        // The idling resource goes busy on subscribe and idle in doFinally, which covers success,
        // error and disposal.
        return Single.fromCallable { prepareCollage() }
            .doOnSubscribe { collageSaveIdlingResource.markBusy() }
            .applySchedulers()
            .flatMapCompletable { saveService.addPage(it) }
            .doFinally { collageSaveIdlingResource.markIdle() }
    }

    private fun isEditing() = drasaLorWidget.isNewCreatedCollage

    /**
     * For BACK, TEMPLATE saves only when there are changes, and GRID_FLOW also saves when any
     * scrap widget exists. Other flows, and DONE, save only when the page cannot be removed.
     * SYSTEM_PAUSE never saves here.
     */
    private fun shouldSaveOnExit() = when (state) {
        SaveTrigger.BACK -> {
            when (editorMode) {
                EditorFlow.TEMPLATE -> canSaveCollage()
                EditorFlow.GRID_FLOW -> hasCollageElements() || canSaveCollage()
                else -> !hasSavedCollage()
            }
        }
        SaveTrigger.DONE -> !hasSavedCollage()
        SaveTrigger.SYSTEM_PAUSE -> false
    }

    private fun hasCollageElements() = !drasaLorWidget.collageProvider.scrapWidgets.isEmpty()

    private fun canSaveCollage() = saveService.hasChanges(drasaLorWidget)

    private fun hasSavedCollage() = saveService.canRemovePage(drasaLorWidget)

    private fun isWidgetBusy() = drasaLorWidget.isCollageSaved

    /**
     * Holds only in COMPOSE_COLLAGE mode when nothing has been saved yet; a collage that isn't
     * being edited always needs a save.
     */
    private fun needsSaveOnStart() = editorType == ComposeMode.COMPOSE_COLLAGE && !isWidgetBusy() && when {
        isEditing() -> shouldSaveOnExit()
        else -> true
    }

    fun isBackNavigating() = isEditing() && state == SaveTrigger.BACK

    private fun isNotSystemPause() = state != SaveTrigger.SYSTEM_PAUSE

    private fun canSaveNow() = state != SaveTrigger.SYSTEM_PAUSE && canSaveCollage() && drasaLorWidget.actionMenu.isEnabled

    private fun bindTriggers() {
        // closeSubject succeeds at most once, so saveCollage runs once even if both save() and
        // onBackPressed complete it; a save error becomes an error on result.
        closeSubject.flatMapCompletable { saveCollage() }
            .subscribe({ resultSubject.onSuccess(SaveDialogResult.Saved) }, { resultSubject.onError(it) })
            .addTo(disposables)

        // take(1) means only the first Saved or Tapped signal reports Cancel.
        drasaLorWidget.signalSubject.filter { it is DomainEvent.Saved || it is DomainEvent.Tapped }.take(1).subscribe {
            resultSubject.onSuccess(SaveDialogResult.Cancel)
        }.addTo(disposables)
    }

    fun cancel() {
        resultSubject.onSuccess(SaveDialogResult.Cancel)
    }

    /** The user chose to save: the collage is saved, then the result is Saved. */
    fun save() {
        closeSubject.onSuccess(Unit)
    }

    fun onBackPressed() {
        // On an empty collage, the first press only sends true on saveStatusSubject and returns;
        // the next press continues below.
        if (drasaLorWidget.collage.isCollageEmpty() && !confirmShown) {
            saveStatusSubject.onNext(true)
            confirmShown = true
            return
        }

        confirmShown = true

        // When the collage is being edited and the trigger is BACK, the first press shows the
        // dialog and the second one saves.
        if (isBackNavigating() && !discardShown) {
            dialogSubject.onNext(true)
            discardShown = true
            drasaLorWidget.eventSender.showSaveEditsDialog()
        } else {
            closeSubject.onSuccess(Unit)
        }
    }

    fun discard() {
        resultSubject.onSuccess(SaveDialogResult.Discard)
    }

    enum class SaveTrigger {
        BACK, DONE, SYSTEM_PAUSE
    }

    fun isDirtyAndReady() = drasaLorWidget.isNewCreatedCollage && drasaLorWidget.isCollageSavedAtLeastOnce

    /**
     * Example: SYSTEM_PAUSE in COMPOSE_COLLAGE, not yet saved and not being edited, so
     * needsSaveOnStart is true and the collage is saved directly, with no dialog.
     */
    override fun start() {
        bindTriggers()
        if (!needsSaveOnStart()) {
            resultSubject.onSuccess(SaveDialogResult.NoNeedToSave)
            return
        }

        if (!isNotSystemPause()) {
            closeSubject.onSuccess(Unit)
            return
        }

        onBackPressed()
    }

    override fun stop() {
        // Disposing the composite means any subscription added to it later is disposed at once, so
        // start() can't bind again.
        disposables.dispose()
    }
}
