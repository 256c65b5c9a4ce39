/*
 * Provides the collage editor's bottom toolbar, whose buttons route taps to the editor widget, the
 * undo manipulator and the activity recorder. Nothing is wired until bind() takes the widget,
 * pulls the toolbar widget and undo manipulator from it, sets click listeners, subscribes to the
 * state streams and installs the Compose done button. Each button is enabled only when its own
 * streamed flag and the toolbar-wide flag are both true, so the flags are stored and reapplied
 * whenever either side changes. All subscriptions share one CompositeDisposable, which is emptied
 * on detach and rebuilt on reattach.
 */
package com.garviria.renrenex.collageview

import collage.CollageHelper

import analytics.PaywallSource

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.RxCombine
import com.garviria.util.rxutil.observeOnMain
import com.jakewharton.rxbinding2.view.RxView

import undo.UndoManipulator

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import toolbar.ToolbarWidget

import java.util.concurrent.TimeUnit

import com.garviria.renrenex.theme.AppTheme

import paywall.PaywallLauncher

import databinding.EditorToolbarBinding

import editor.EditorType

import action.EditorAction

/**
 * Bottom toolbar of the collage editor: done, picker, edit, undo, redo and play buttons
 * plus a Compose-hosted done button.
 */
class EditorToolBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing true attaches the inflated layout as this FrameLayout's child.
     */
    private val binding = EditorToolbarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * This view only pushes into the subject, from the Compose done button and from composeView
     * clicks, so whoever subscribes decides what a done tap does.
     */
    val onDoneTriggered: PublishSubject<Unit> = PublishSubject.create()
    private val disposables = CompositeDisposable()

    /**
     * These are set only in bind(), so calling finishEditing or any handler before bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var drasaLorWidget: DrasaLorWidget
    private lateinit var toolbarWidget: ToolbarWidget
    private lateinit var undoManipulator: UndoManipulator

    /**
     * These are the raw stream values, kept apart from the buttons' isEnabled so that re-enabling
     * the toolbar can restore each button's own state.
     */
    private var redoEnabled = false
    private var undoEnabled = false
    private var editEnabled = false
    private var playEnabled = false
    private var toolbarEnabled = true

    /**
     * The cases are checked in priority order (an open editor, then a dirty collage, then a
     * visible picker), and true means the tap was consumed, so finishEditing stops there; only the
     * dirty case records a back press.
     */
    private fun handleBackPress(): Boolean {
        return when {
            drasaLorWidget.isAnyEditorOpen -> {
                drasaLorWidget.dispatchAction(EditorAction.Back)
                true
            }

            drasaLorWidget.isCollageDirty -> {
                drasaLorWidget.recorder().recordBackPress("device back")
                drasaLorWidget.dispatchAction(EditorAction.Back)
                true
            }

            drasaLorWidget.pickerVisible.value -> {
                drasaLorWidget.hidePicker()
                true
            }

            else -> false
        }
    }

    /**
     * The button also needs toolbarEnabled, but the stored flag stays raw so the toolbar observer
     * can reapply it later.
     */
    private fun setUndoEnabled(enabled: Boolean) {
        binding.undoButton.isEnabled = enabled && toolbarEnabled
        undoEnabled = enabled
    }

    private fun setRedoEnabled(enabled: Boolean) {
        binding.redoButton.isEnabled = enabled && toolbarEnabled
        redoEnabled = enabled
    }

    /**
     * Taps made while the manipulator is busy are dropped before recording, so the recorder never
     * logs an undo that did not run.
     */
    private fun undo() {
        if (undoManipulator.isBusy()) return
        drasaLorWidget.recorder().recordUndo()
        undoManipulator.undo()
    }

    private fun redo() {
        if (undoManipulator.isBusy()) return
        drasaLorWidget.recorder().recordRedo()
        undoManipulator.redo()
    }

    /**
     * showVipPopUp is handed down as the VIP action, which only the Labeled toolbar state uses.
     */
    private fun bindComposeContent() {
        binding.composeView.setContent {
            AppTheme {
                ToolbarContent(
                    toolbarWidget = toolbarWidget,
                    onDoneTriggered = onDoneTriggered,
                    vipPopUpShower = this::showVipPopUp,
                )
            }
        }
    }

    private fun bindObservables() {
        // The toolbar hides while the dirty tracker reports dirty: isDirty true passes as
        // hasPickerShowing and gives GONE, and false gives VISIBLE.
        drasaLorWidget
            .dirtyTracker()
            .changes()
            .map { drasaLorWidget.dirtyTracker().isDirty }
            .observeOnMain()
            .subscribe(this::updateVisibilityForPicker)
            .addTo(disposables)

        // The pair is destructured as redo count first, then undo count, so (0, 3) disables redo
        // and enables undo.
        undoManipulator.undoStack()
            .counts()
            .observeOnMain()
            .subscribe { (redoCount, undoCount) ->
                setRedoEnabled(redoCount > 0)
                setUndoEnabled(undoCount > 0)
            }
            .addTo(disposables)

        drasaLorWidget.editState()
            .observeEnabled()
            .observeOnMain()
            .subscribe { enabled ->
                binding.editButton.isEnabled = enabled && toolbarEnabled
                editEnabled = enabled
            }
            .addTo(disposables)

        // startWith seeds the current item count so the combination has a count before any item
        // change arrives, and distinctUntilChanged drops repeats such as 2, 2.
        val itemCountChanges = drasaLorWidget
            .collage()
            .itemStore()
            .itemChanges()
            .map { items -> items.size }
            .startWith(drasaLorWidget.collage().items().size)
            .distinctUntilChanged()
        // Play needs at least one item and a playable current page, and a null page value gives
        // false, so itemCount 0 yields false whatever the page says.
        RxCombine.combine(
            drasaLorWidget
                .collage()
                .currentPage(),
            itemCountChanges
        )
            .map { (playableHolder, itemCount) ->
                if (itemCount <= 0) false else playableHolder.value?.isPlayable == true
            }
            .observeOnMain()
            .subscribe { playable ->
                binding.playButton.isEnabled = playable && toolbarEnabled
                playEnabled = playable
            }
            .addTo(disposables)

        // Done and picker follow this flag alone, while the other buttons AND it with their stored
        // flags, and a disabled toolbar is dimmed to alpha 0.3.
        toolbarWidget.observeEnabled()
            .observeOnMain()
            .subscribe { enabled ->
                toolbarEnabled = enabled
                val alpha = if (enabled) 1f else 0.3f
                binding.doneButton.alpha = alpha
                binding.pickerButton.alpha = alpha
                binding.editButton.alpha = alpha
                binding.redoButton.alpha = alpha
                binding.undoButton.alpha = alpha
                binding.playButton.alpha = alpha
                binding.composeView.alpha = alpha
                binding.doneButton.isEnabled = enabled
                binding.pickerButton.isEnabled = enabled
                binding.editButton.isEnabled = enabled && editEnabled
                binding.redoButton.isEnabled = enabled && redoEnabled
                binding.undoButton.isEnabled = enabled && undoEnabled
                binding.playButton.isEnabled = enabled && playEnabled
            }
            .addTo(disposables)
    }

    private fun bindClicks() {
        // throttleFirst keeps the first tap and ignores the others for 500 ms, so a double tap
        // cannot call finishEditing twice.
        RxView.a(binding.doneButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { finishEditing() }
            .addTo(disposables)

        // The picker open is recorded before the picker is shown.
        binding.pickerButton.setOnClickListener {
            drasaLorWidget.recorder().recordPickerOpen()
            drasaLorWidget.pickerVisible.value = true
        }
        binding.editButton.setOnClickListener {
            drasaLorWidget.editorActions().startEdit()
        }
        binding.redoButton.setOnClickListener { redo() }
        binding.undoButton.setOnClickListener { undo() }
        binding.playButton.setOnClickListener {
            drasaLorWidget.editorActions().startPlay()
            drasaLorWidget.recorder().recordPlay("play")
        }
        // A plain click on the Compose host emits the same done signal as the Compose button.
        binding.composeView.setOnClickListener {
            onDoneTriggered.onNext(Unit)
        }
    }

    /**
     * With no trial info, nothing is launched.
     */
    private fun showVipPopUp() {
        val info = drasaLorWidget.trialInfo() ?: return

        PaywallLauncher(
            hostComponent = drasaLorWidget,
            source = PaywallSource.DoneButtonInTrialMode,
            title = info.title,
            message = info.message
        ).start()
    }

    private fun updateVisibilityForPicker(hasPickerShowing: Boolean) {
        visibility = if (hasPickerShowing) GONE else VISIBLE
    }

    /**
     * A done tap first acts as a back step when handleBackPress consumes it, and only otherwise
     * records the tap, adds collage tracking for COMPOSE_ECHO, and finishes the edit.
     */
    fun finishEditing() {
        if (handleBackPress()) {
            return
        }
        drasaLorWidget.recorder().recordDoneTap()
        if (drasaLorWidget.editorType == EditorType.COMPOSE_ECHO) {
            drasaLorWidget.recorder().recordComposeEcho(CollageHelper.trackingInfo(drasaLorWidget.collage()))
        }
        drasaLorWidget.editorActions().finishEdit()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rebinding happens only if bind ran earlier and the subscriptions are empty, which is the
        // case after a detach cleared them, so the first attach after bind does not subscribe
        // twice.
        if (::drasaLorWidget.isInitialized && disposables.size() == 0) bind(drasaLorWidget)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cleared, not disposed, so a reattach can bind again.
        disposables.clear()
    }

    /**
     * The fields must be assigned before the three bind steps, because each of them reads
     * drasaLorWidget, toolbarWidget or undoManipulator.
     */
    fun bind(drasaLorWidget: DrasaLorWidget) {
        this.drasaLorWidget = drasaLorWidget
        this.toolbarWidget = drasaLorWidget.provideToolbarWidget()
        this.undoManipulator = drasaLorWidget.provideUndoManipulator()
        bindClicks()
        bindObservables()
        bindComposeContent()
    }
}
