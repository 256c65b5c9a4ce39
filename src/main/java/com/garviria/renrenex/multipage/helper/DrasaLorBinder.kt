/*
 * Connects a DrasaLorWidget to a CollageView and a CollageEditorView. bind stores the widget and
 * builds the domain event handlers, start subscribes to the widget's streams and starts it, and
 * stop tears everything down. Calls must go bind, then start, then stop. isReady makes
 * activateManipulator, saveState and stop do nothing until start has run.
 */
package com.garviria.renrenex.multipage.helper

import android.os.Bundle
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSaveController
import com.garviria.renrenex.util.Analytics
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.observeMain
import domain.event.DomainEvent
import domain.event.DomainEventHandler
import persister.StringStatePersister
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import editor.CollageEditorView

class DrasaLorBinder(
    private val collageView: CollageView,
    private val editorView: CollageEditorView,
    private val domainEventHandlerFactory: MultiPageHelperFactory
) {
    /**
     * Holds every subscription made in start. Once stop disposes it, RxJava disposes anything
     * added later at once.
     */
    private val disposables = CompositeDisposable()
    private val eventSubject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    private lateinit var editorWidget: DrasaLorWidget
    private lateinit var manipulatorProvider: ManipulatorFactory
    private lateinit var domainEventHandlers: List<DomainEventHandler>
    private var started = false

    /**
     * Both bind and start must have run. The lateinit check alone does not prove that start ran.
     */
    private fun isReady(): Boolean = ::editorWidget.isInitialized && started

    private fun subscribeDomainEvents() {
        // Passes each widget event to every handler, in the order createHelpers returned them.
        editorWidget.signalSubject.observeMain()
            .subscribe { event ->
                domainEventHandlers.forEach {
                    it.handle(event)
                }
            }
            .addTo(disposables)
    }

    private fun subscribeEditorEvents() {

        // Each emission logs GiveUpCollageEditing and then tells the editor view to give up.
        editorWidget.readySignal.observeMain()
            .subscribe {
                Analytics.logEvent(Analytics.AnalyticsEvent.GiveUpCollageEditing)
                editorView.giveUp()
            }
            .addTo(disposables)

        editorWidget.dismissSignal.observeMain()
            .subscribe { editorView.dismiss() }
            .addTo(disposables)

        editorWidget.refreshSignal.observeMain()
            .subscribe {
                // Reads editorWidget.collage when the signal fires, not when the subscription is
                // made.
                editorView.showCollage(editorWidget.collage)
            }
            .addTo(disposables)

        // For each CollageSaveController, only the first saveStatusSubject value counts. For
        // example, if it is true the pair (w, true) passes and the save flow opens for w. If it is
        // false, mapNotNull drops w.
        editorWidget.widgetStream
            .asObservable()
            .filter { it is CollageSaveController }
            .map {
                it as CollageSaveController
            }
            .flatMapSingle { widget ->
                Single.just(widget)
                    .zipWith(widget.saveStatusSubject.firstOrError()) { collageWidget, showDownloadWarning ->
                        collageWidget to showDownloadWarning
                    }
            }
            .mapNotNull { (widget, showDownloadWarning) -> widget.takeIf { showDownloadWarning } }
            .observeMain()
            .subscribe {
                // Resets the flag to false before the save flow opens.
                it.saveStatusSubject.onNext(false)
                editorView.showSaveFlow(it)
            }
            .addTo(disposables)

        // Works like the save pipeline, but reads the first dialogSubject value and leads to the
        // discard flow.
        editorWidget
            .widgetStream
            .asObservable()
            .filter { it is CollageSaveController }
            .map { it as CollageSaveController }
            .flatMapSingle { widget ->
                Single.just(widget)
                    .zipWith(widget.dialogSubject.firstOrError()) { w, show ->
                        w to show
                    }
            }
            .mapNotNull { (widget, showDiscardWarning) -> widget.takeIf { showDiscardWarning } }
            .observeMain()
            .subscribe {
                it.dialogSubject.onNext(false)
                editorView.showDiscardFlow(it)
            }
            .addTo(disposables)

        // Unlike the two pipelines above, this reacts to every change. It reads
        // hasEditorMessages() at each emission.
        editorWidget.widgetStream
            .observeChanges()
            .filter { it is CollageSaveController }
            .map { it as CollageSaveController }
            .observeMain()
            .subscribe {
                editorView.updateEditorState(it, editorWidget.hasEditorMessages())
            }
            .addTo(disposables)
    }

    /**
     * Must run before start and the enter*Mode calls, because it sets the lateinit fields they
     * read. Each call builds a new handler list.
     */
    fun bind(drasaLorWidget: DrasaLorWidget) {
        this.editorWidget = drasaLorWidget
        collageView.drasaLorWidget = drasaLorWidget
        this.manipulatorProvider = drasaLorWidget.manipulatorProvider
        this.domainEventHandlers = domainEventHandlerFactory.createHelpers(
            collageView,
            drasaLorWidget,
            editorView
        )
    }

    /**
     * There is no isReady guard here or in the next two methods. Calling them before bind throws
     * an UninitializedPropertyAccessException.
     */
    fun enterPrimaryMode() {
        editorWidget.sendSignal(DomainEvent.Saved)
    }

    fun enterSecondaryMode() {
        editorWidget.sendSignal(DomainEvent.Dismissed)
    }

    fun enterTertiaryMode() {
        editorWidget.sendSignal(DomainEvent.Confirmed)
    }

    /**
     * Sends Tapped first and then pauses the editor.
     */
    fun activateManipulator() {
        if (!isReady()) return
        editorWidget.sendSignal(DomainEvent.Tapped)
        manipulatorProvider.pauseEditor()
    }

    fun saveState(saveState: Bundle, stringStatePersister: StringStatePersister) {
        if (!isReady()) return
        // Stores the widget's JSON under a fixed key, so each save replaces the last one.
        stringStatePersister.persist(SAVED_COLLAGE_EDITOR_WIDGET, editorWidget.toJson())
    }

    fun start() {
        // All subscriptions exist before editorWidget.start() runs. started becomes true only at
        // the end.
        manipulatorProvider.setDrasaLorWidget(editorWidget)
        subscribeEditorEvents()
        subscribeDomainEvents()
        editorWidget.start()
        started = true
    }

    fun stop() {
        // Destroys the collage and stops the widget before disposing the subscriptions. started
        // stays true afterwards.
        if (!isReady()) return
        collageView.destroyCollage()
        editorWidget.stop()
        disposables.dispose()
    }

    companion object {
        private const val SAVED_COLLAGE_EDITOR_WIDGET = "saved_collage_editor_state"
    }
}
