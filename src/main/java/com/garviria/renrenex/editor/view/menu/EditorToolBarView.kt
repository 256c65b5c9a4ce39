/*
 * A toolbar view for the editor that inflates its buttons and, once bind is given a
 * DrasaLorWidget, wires their clicks and subscribes to that widget's streams. Each stream stores
 * its latest value in a flag and enables one button only when that flag and toolbarEnabled are
 * both true. A startEvents emission re-applies every stored flag and dims or restores all buttons.
 * All Rx subscriptions share one CompositeDisposable, which is cleared on detach and rebuilt on
 * reattach.
 */
package com.garviria.renrenex.editor.view.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.cta.CtaBinding
import com.garviria.renrenex.editor.manipulator.UndoManipulator
import com.garviria.renrenex.editor.menu.EditorMenuStateController
import com.garviria.renrenex.editor.util.getEchoType
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.combineLatest
import com.garviria.util.rxutil.observeMain
import com.jakewharton.rxbinding2.view.RxView
import domain.event.DomainEvent
import app.editor.ComposeMode
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class EditorToolBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * attachToRoot is true, so the inflated buttons become children of this FrameLayout.
     */
    private val binding = CtaBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * These three are set only by bind; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var drasaLorWidget: DrasaLorWidget
    private lateinit var toolbarWidget: EditorMenuStateController
    private lateinit var undoManipulator: UndoManipulator
    /**
     * These flags keep each stream's last value so the startEvents handler can restore each
     * button's own state when the toolbar is enabled again.
     */
    private var doneEnabled = false
    private var redoEnabled = false
    private var undoEnabled = false
    private var secondaryEnabled = false
    private var playEnabled = false
    /**
     * Starts true so buttons follow their own flags until startEvents first emits.
     */
    private var toolbarEnabled = true
    private val doneSubject = PublishSubject.create<Unit>()
    private val disposables = CompositeDisposable()

    /**
     * Checks run in this order and the first match consumes the press, returning true; false lets
     * onDoneClicked go on to finish the editor.
     */
    private fun handleBackPressed(): Boolean {
        return when {
            drasaLorWidget.hasActiveWidget() -> {
                drasaLorWidget.sendSignal(DomainEvent.Redo)
                true
            }
            drasaLorWidget.hasEditorMessages() -> {
                drasaLorWidget.eventSender.dismissCollageMenu("device back")
                drasaLorWidget.sendSignal(DomainEvent.Redo)
                true
            }
            drasaLorWidget.helpOverlayVisible.value -> {
                drasaLorWidget.hideHelpOverlay()
                true
            }
            else -> false
        }
    }

    /**
     * The raw value is stored even while the toolbar is disabled, so it can be applied later.
     */
    private fun setUndoEnabled(enabled: Boolean) {
        binding.imageExtra.isEnabled = enabled && toolbarEnabled
        undoEnabled = enabled
    }

    private fun setRedoEnabled(enabled: Boolean) {
        binding.imageCorner.isEnabled = enabled && toolbarEnabled
        redoEnabled = enabled
    }

    private fun undo() {
        // Taps are dropped while isApplying is true, so a tap during an ongoing history change
        // does nothing.
        if (undoManipulator.isApplying.not()) {
            drasaLorWidget.eventSender.tapCollageRedo()
            undoManipulator.redo()
        }
    }

    private fun redo() {
        if (undoManipulator.isApplying.not()) {
            drasaLorWidget.eventSender.tapCollageUndo()
            undoManipulator.undo()
        }
    }

    /**
     * The getter builds a new chain on each access. It has no start value, so visibility stays
     * unchanged until the state first changes.
     */
    private val stateChangeObservable
        get() = drasaLorWidget.state.observeChanges()
            .map { drasaLorWidget.state.isNotEmpty() }
            .observeMain()

    /**
     * combineLatest emits only after both sources have emitted; startWith lets the count side emit
     * at once, and distinctUntilChanged drops repeated counts. With 0 scraps the result is false
     * whatever the model holds; with 3 scraps and a model that has a layer animation it is true.
     */
    private val animationVisibleObservable: Observable<Boolean>
        get() = combineLatest(
            drasaLorWidget.collage.observePageAnimation,
            drasaLorWidget.collage.scrapMap.observeChangesAll()
                .map { it.size }
                .startWith(drasaLorWidget.collage.scraps.size)
                .distinctUntilChanged()
        ).map { (animationModelOpt, itemCount) ->
            if (itemCount <= 0) {
                return@map false
            }
            // Show the animation if the animation model exists and the page count is more than 0.

            animationModelOpt.valueOrNull?.hasLayerAnimation() ?: false
        }

    private fun bindWidgetStreams() {
        stateChangeObservable.subscribe {
            updateVisibility(it)
        }.addTo(disposables)

        // Each emission is a pair of stack sizes, destructured here.
        undoManipulator.history.countObservable
            .observeMain()
            .subscribe { (undoStackSize: Int, redoStackSize: Int) ->
                setRedoEnabled(undoStackSize > 0)
                setUndoEnabled(redoStackSize > 0)
            }.addTo(disposables)

        drasaLorWidget.pageIndicator.enabledRelay.asObservable()
            .observeMain()
            .subscribe {
                binding.imageRight.isEnabled = it && toolbarEnabled
                secondaryEnabled = it
            }.addTo(disposables)

        animationVisibleObservable
            .observeMain()
            .subscribe {
                binding.imageBottom.isEnabled = it && toolbarEnabled
                playEnabled = it
            }.addTo(disposables)

        toolbarWidget
            .startEvents
            .observeMain()
            .subscribe { enabled ->
                toolbarEnabled = enabled
                // Disabled buttons are dimmed to 0.3 alpha, enabled ones restored to 1.
                binding.apply {
                    listOfNotNull(
                        imageTop,
                        imageLeft,
                        imageRight,
                        imageCorner,
                        imageExtra,
                        imageBottom,
                        actionButton,
                    ).forEach {
                        it.alpha = if (enabled) 1f else 0.3f
                    }
                }

                binding.imageTop.isEnabled = enabled
                binding.imageLeft.isEnabled = enabled
                // Each button is re-derived from its stored flag, so turning the toolbar back on
                // does not enable a button that its own stream disabled.
                binding.imageRight.isEnabled = enabled && secondaryEnabled
                binding.imageCorner.isEnabled = enabled && redoEnabled
                binding.imageExtra.isEnabled = enabled && undoEnabled
                binding.imageBottom.isEnabled = enabled && playEnabled
                binding.actionButton.isEnabled = enabled && doneEnabled
            }.addTo(disposables)

        // startWith(false) keeps the action button disabled until stateEvents first emits.
        toolbarWidget
            .stateEvents
            .startWith(false)
            .distinctUntilChanged()
            .observeMain()
            .subscribe {
                binding.actionButton.apply { isEnabled = it && toolbarEnabled }
                doneEnabled = it
            }.addTo(disposables)
    }

    private fun bindClickListeners() {
        // throttleFirst lets the first click through, then drops clicks for 500 ms. Clicks at 0,
        // 200 and 600 ms pass at 0 and 600.
        RxView.clicks(binding.imageTop)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                onDoneClicked()
            }.addTo(disposables)

        // Plain listeners are not in disposables; a rebind replaces them.
        binding.imageLeft.setOnClickListener {
            onOpenPicker()
        }

        binding.imageRight.setOnClickListener {
            onRecentClicked()
        }

        binding.imageCorner.setOnClickListener {
            onRedoClicked()
        }

        binding.imageExtra.setOnClickListener {
            onUndoClicked()
        }

        binding.imageBottom.setOnClickListener {
            onPlayClicked()
        }

        binding.actionButton.setOnClickListener {
            doneSubject.onNext(Unit)
        }
    }

    private fun onOpenPicker() {
        drasaLorWidget.eventSender.tapHelpButton()
        drasaLorWidget.helpOverlayVisible.setValue(true)
    }

    private fun onRecentClicked() {
        drasaLorWidget.manipulatorProvider.openPickerPanel()
    }

    private fun onRedoClicked() {
        redo()
    }

    private fun onUndoClicked() {
        undo()
    }

    private fun onPlayClicked() {
        drasaLorWidget.collageProvider.applyPageAnimation(drasaLorWidget.collage.pageAnimation)
        drasaLorWidget.eventSender.tapCollageAnimationPreview("play")
    }

    // Hide the toolbar while a picker is showing.
    private fun updateVisibility(hasPickerShowing: Boolean) {
        visibility = if (!hasPickerShowing) VISIBLE else GONE
    }

    /**
     * Must run before the view is used. onDetachedFromWindow clears the subscriptions, and a
     * reattach makes them again.
     */
    fun bind(drasaLorWidget: DrasaLorWidget) {
        // The fields must be set before the streams are built, since those read them.
        this.drasaLorWidget = drasaLorWidget
        this.toolbarWidget = drasaLorWidget.actionMenu
        this.undoManipulator = drasaLorWidget.collageManipulator
        bindClickListeners()
        bindWidgetStreams()
    }

    fun onDoneClicked() {
        // handle the back press
        if (handleBackPressed()) return

        // This is reached only when nothing consumed the press. The echo exit is logged only in
        // COMPOSE_ECHO mode.
        drasaLorWidget.eventSender.tapDrasaLorBack()
        if (drasaLorWidget.mode == ComposeMode.COMPOSE_ECHO) {
            drasaLorWidget.eventSender.exitEchoEditor(
                type = drasaLorWidget.collage.getEchoType()
            )
        }
        drasaLorWidget.manipulatorProvider.finishEditor()
    }

    /**
     * Returns the subject itself, typed as PublishSubject.
     */
    fun getOnDoneTriggered(): PublishSubject<Unit> = doneSubject

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isInitialized skips views never bound. The size check skips rebinding when subscriptions
        // are still live, as on the first attach after bind.
        if (::drasaLorWidget.isInitialized && disposables.size() == 0) bind(drasaLorWidget)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the subscriptions but leaves the container usable, so a later bind can
        // add to it.
        disposables.clear()
    }
}
