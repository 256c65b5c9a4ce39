/*
 * Drives the collage's layer-adjustment mode. start registers this presenter as a manipulator on
 * the editor widget and builds a layer tree from the scrap widgets. It then keeps that tree and
 * the layer panel in step in both directions. stop writes the final z order back as commands and
 * restores the widgets. Scrap widgets are cached by id in a map filled at start, and the z updates
 * and sticker detaching rely on it. Every subscription ends on stopSignal, and stop can be
 * triggered by confirm, redo or the panel's change signal.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateZIndexCommand
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import com.garviria.renrenex.editor.layeradjustment.model.ScrapLayer
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.protocol.SessionMarker
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.rxutil.subscribeUntil
import domain.event.DomainEvent
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class CollagePickerPresenter(
    private val editorWidget: DrasaLorWidget,
    pickerContainer: StateProvider,
    private val layerWidget: LayerAdjustmentPresenter,
    private val eventSender: AnalyticsEvents
) : PickerPresenter(pickerContainer, layerWidget), Scribable, SessionMarker {

    /**
     * Filled in start from the collage provider. Ids absent here are skipped by applyZIndexes but
     * make stop throw.
     */
    private val scrapWidgets = hashMapOf<String, ScrapWidget>()

    override fun scribe(writer: PropertyWriter) {
    }

    override fun start() {
        // A false result means this presenter is already registered, so a second start returns
        // before subscribing anything again.
        if (!editorWidget.addManipulatorIfAbsent(this)) {
            return
        }

        observeExitActions()
        resetWidgetSelection(editorWidget)
        applyTopLayerGestures(editorWidget)
        editorWidget.collageProvider.scrapWidgets.forEach { scrapWidgets.put(it.scrapId, it) }

        editorWidget.sendSignal(DomainEvent.LayerAdjusted(layerWidget))

        // init layer models
        val layerModels = buildLayerModels()
        // Z indexes are set before the layers are published, so the widgets already match the
        // panel's first list.
        applyZIndexes(layerModels)
        // apply layer models to layer widget
        layerWidget.layersSignal().value = layerModels
        layerWidget.panelStateSubjectSignal().onNext(Unit)

        // listen to updates from layer adjustment widget
        layerWidget.layersSignal().subscribeWhile(stopSignal) { layers ->
            applyZIndexes(layers)
        }

        // Runs only when the selection changes. The matching widget is enabled, gets selected
        // index 1 and takes focus, and all others are disabled with index -1. A null selection
        // therefore disables every widget.
        layerWidget.selectedLayerHolderSignal().getDistinctValues().subscribeUntil(stopSignal) {
            val selectedLayer = it.valueOrNull
            val selectedId = selectedLayer?.id

            editorWidget.collageProvider.scrapWidgets.forEach { scrap ->
                scrap.apply {
                    val enabled = selectedId == scrapId
                    enabledSubject.value = enabled
                    selectedIndexSubject.value = if (enabled) 1 else -1

                    if (enabled) {
                        editorWidget.focusedWidget.value = this
                    }
                }
            }
        }

        // When the panel asks to detach a sticker, a stick-to command from its current parent is
        // run on the collage at once and also recorded. Ids that are not stickers, or stickers
        // without a parent, are ignored.
        layerWidget.stickerIdSubjectSignal().subscribeUntil(stopSignal) { stickerId ->
            (scrapWidgets[stickerId] as? StickerWidget)?.let { stickerWidget ->
                stickerWidget.parentRef.value?.scrapId?.let { originalParentId ->
                    ScrapUpdateStickToCommand(
                        stickerId,
                        originalParentId,
                        "not_stick_to_anyone"
                    ).apply {
                        doo(editorWidget.collage)
                        applyCommand(this)
                    }
                }
            }
        }

        observeScrapChanges()

        logLayerCount(layerModels)
    }

    override fun stop() {
        // Each free-floating layer gets z = size - index, so the first layer in the list ends
        // highest. A command from the scrap's z to that value is recorded for each one.
        val layerModels = layerWidget.flattenedLayers
        layerModels.forEachIndexed { index, layer ->
            if (layer.isFreeFloating) {
                val targetScrap = scrapWidgets[layer.id] ?: throw IllegalStateException("no such widget")
                val targetZIndex = layerModels.size - index
                targetScrap.positioning = targetScrap.positioning.copy(z = targetZIndex)

                ScrapUpdateZIndexCommand(targetScrap.scrapId, targetScrap.scrap.z, targetZIndex).apply {
                    applyCommand(this)
                }
            }
        }

        // Runs the accumulated command value on the collage. This happens before the base stop and
        // before this presenter is removed as a manipulator.
        commands.apply {
            value.doo(editorWidget.collage)
        }

        super.stop()

        editorWidget.removeManipulator(this)

        // Clears the selection state set during start, so no widget stays enabled or focused after
        // leaving the mode.
        editorWidget.collageProvider.scrapWidgets.forEach {
            it.apply {
                enabledSubject.value = false
                selectedIndexSubject.value = -1
            }
        }
        editorWidget.focusedWidget.value = EmptyPresenters.emptyPresenter
    }

    private fun observeExitActions() {
        editorWidget.signalSubject.filter {
            when (it) {
                is DomainEvent.Confirmed, is DomainEvent.Redo -> true
                else -> false
            }
        }.subscribeUntil(stopSignal) {
            // Redo is reported as the device back button and Confirmed as a tap on blank preview
            // space. Here the mode stops before logging, whereas the check button path logs first.
            val exitTarget = if (it is DomainEvent.Redo) "device back button" else "preview blank space"
            stop()
            eventSender.changeLayerMode(exitTarget)
        }

        layerWidget.changeSignal().subscribeUntil(stopSignal) {
            eventSender.changeLayerMode("check button")
            stop()
        }
    }

    private fun observeScrapChanges() {
        val collageWidgetProvider = editorWidget.collageProvider
        // combineLatest emits only once every source has emitted, and then on each parent or z
        // change. The sources are fixed at call time: the parents of widgets not sticking to
        // another, plus the z of all widgets. throttleLast keeps the latest emission per 100 ms
        // window, so a burst of changes rebuilds the layer list once.
        Observable.combineLatest(
            collageWidgetProvider.scrapWidgets.filter { !it.scrap.isStickingToAnyone }.map { it.parentSubject } +
                collageWidgetProvider.scrapWidgets.map { it.zIndexObservable }
        ) { _: Array<Any> ->
            // only the emission matters, the values are ignored
        }.throttleLast(100, TimeUnit.MILLISECONDS)
            .subscribeUntil(stopSignal) {
                layerWidget.layersSignal().value = buildLayerModels()
                layerWidget.panelStateSubjectSignal().onNext(Unit)
            }
    }

    private fun applyZIndexes(layers: List<ScrapLayer>) {
        // Each layer is preceded by its stuck stickers, and z counts down from the list size, so
        // stickers sit above their parent. Example: [A with sticker s, B, bottom] flattens to [s,
        // A, B, bottom], giving s=4, A=3, B=2.
        val flattenedList =
            layers.flatMap { layer -> layer.stuckStickers?.plus(layer) ?: listOf(layer) }
        flattenedList.forEachIndexed { index, layerModel ->
            val targetZIndex = flattenedList.size - index
            scrapWidgets[layerModel.id]?.apply {
                positioning = positioning.copy(z = targetZIndex)
            }
        }
    }

    /**
     * Builds the layer list: the scrap widgets without a parent in z-order,
     * each carrying the layers of the widgets whose parent it is,
     * followed by a bottom layer.
     */
    private fun buildLayerModels(): List<ScrapLayer> {
        // Groups widgets by parent id. The null key holds widgets with no parent, which become the
        // top-level layers.
        val scrapWidgetTree =
            editorWidget.collageProvider.scrapWidgets.groupBy { it.parentRef.value?.scrapId }
        val rootScrapWidgets = scrapWidgetTree[null]?.sortedWith(ZOrderComparator()) ?: emptyList()

        val result = mutableListOf<ScrapLayer>()

        rootScrapWidgets.forEach { widget ->
            scrapWidgetTree[widget.scrapId]?.sortedWith(ZOrderComparator())?.map {
                createLayerModel(it)
            }.apply {
                // children widgets first
                result.add(
                    createLayerModel(widget, this)
                )
            }
        }

        // Always have a bottom layer
        result += ScrapLayer(
            id = "",
            type = ScrapType.PHOTO,
            isBackground = true,
            isInSlot = false,
            isLocked = false
        )

        return result
    }

    private fun createLayerModel(
        scrap: ScrapWidget,
        children: List<ScrapLayer>? = null
    ): ScrapLayer {
        // isInSlot is true when the scrap has a scrap index or is a hidden group child. Only text
        // scraps carry text content.
        return ScrapLayer(
            id = scrap.scrapId,
            type = scrap.scrapType,
            textScrapContent = (scrap as? TextScrapWidget)?.text?.value,
            stuckStickers = children,
            isBackground = false,
            isInSlot = scrap.hasScrapIndex() || scrap.isGroupChildHidden(),
            isLocked = scrap.isLockedState
        )
    }

    private fun logLayerCount(layers: List<ScrapLayer>) {
        // Counts only the free-floating top-level layers, so stuck stickers nested inside them are
        // not counted. The count is sent as a string.
        eventSender.tapCollageLayerButton(layers.count { it.isFreeFloating }.toString())
    }
}
