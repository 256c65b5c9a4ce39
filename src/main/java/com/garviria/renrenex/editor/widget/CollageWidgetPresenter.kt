package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import com.garviria.common.CBSize
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import app.animation.PageAnimationModel
import com.garviria.util.rxutil.ObservableSet
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * Presents one collage to the editor and its views: a widget for each scrap of the collage (made
 * by [widgetFactory] and kept in step with the collage's scrap map), the grid's slot widgets,
 * the background and the trash can.
 */
class CollageWidgetPresenter(
    override val collage: Collage,
    private val schedulers: SchedulerProvider,
    private val widgetFactory: ScrapWidgetFactory,
    defaultBackground: Background,
) : CollageScrap, CollageProvider {

    private val disposables = CompositeDisposable()

    /**
     * The widgets of the collage's scraps, one per scrap id.
     */
    val scrapWidgets = ObservableSet<ScrapWidget>()

    /** Set by the photo flow when the editor opened a new, empty collage. */
    var newlyCreated = false

    /**
     * The page animation previewed on the collage while the animation picker is open; empty when
     * none is previewed.
     */
    val previewAnimation = ValueSubject<Opt<PageAnimationModel>>(Opt.empty())

    fun applyPageAnimation(animation: PageAnimationModel?) {
        previewAnimation.setValue(Opt(animation))
    }

    fun clearAnimations() {
        previewAnimation.setValue(Opt.empty())
    }

    /** The debug adjustments of the collage's look (CollageAdjustPicker's sliders and mode taps). */
    val adjustments = CollageAdjustments()

    class CollageAdjustments {
        val opacity: BehaviorSubject<Float> = BehaviorSubject.createDefault(1f)
        val shadow: BehaviorSubject<Float> = BehaviorSubject.createDefault(0f)
        val rate: BehaviorSubject<Float> = BehaviorSubject.createDefault(0f)
        val step: BehaviorSubject<Int> = BehaviorSubject.createDefault(-1)
        val mode: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    }

    /**
     * The store the views read the scrap widgets from.
     */
    val widgetsStore: ObservableSet<ScrapWidget>
        get() = scrapWidgets

    val widgetList: List<ScrapWidget>
        get() = scrapWidgets.toList()

    val scrapWidgetList: List<ScrapWidget>
        get() = widgetList

    /**
     * Every grid widget made for this collage; a new one is added each time [start] builds it.
     */
    val gridWidgets = ObservableSet<GridSlotsWidget>()

    /**
     * The grid widget in use.
     */
    val gridState = ValueSubject<GridSlotsWidget>()

    val gridWidget: ValueSubject<GridSlotsWidget>
        get() = gridState

    val backgroundWidget = CollageBackgroundPresenter(
        collage.observeBackground,
        collage.observeSize,
        defaultBackground
    )

    val trashCanController = TrashCanController()

    val canvasSize: Observable<CBSize>
        get() = collage.observeSize

    private val changeSubject = BehaviorSubject.create<Unit>()

    /**
     * Emits when a scrap widget comes or goes.
     */
    val changeSignal: Observable<Unit>
        get() = changeSubject.hide()

    private val readySubject = BehaviorSubject.create<Unit>()

    fun findScrapWidget(scrapId: String): ScrapWidget? =
        scrapWidgets.firstOrNull { it.scrapId == scrapId }

    /**
     * The slot widget of the given slot index, null when the grid has no such slot.
     */
    fun findScrapById(slotIndex: Int): CollageSlotController? =
        gridState.getValueOrNull()?.findSlotWidget(slotIndex)

    fun observeChanges(): Observable<ScrapWidget> = scrapWidgets.observeChanges()

    /**
     * The scrap widget whose scrap sits in the given slot, null for an empty slot.
     */
    fun findWidgetBySlotId(slotId: Int): ScrapWidget? =
        scrapWidgets.firstOrNull { it.scrap.frameSlotNumber == slotId }

    /**
     * A slot of the grid in use that no scrap of the collage occupies; null when every slot is
     * taken or there is no grid.
     */
    val emptySlot: CollageSlotController?
        get() = gridState.getValueOrNull()?.slotWidgets?.value
            ?.firstOrNull { slot -> collage.scraps.none { it.frameSlotNumber == slot.slotId } }

    /**
     * The slot widgets of the grid in use, again each time the grid's slots are rebuilt.
     */
    fun observeGridLayouts(): Observable<List<CollageSlotController>> =
        gridState.asObservable().switchMap { it.slotWidgets }

    /**
     * Emits once the widgets of the collage's scraps are made and started.
     */
    fun observeReady(): Observable<Unit> = readySubject.hide()

    private fun addScrap(scrap: BaseScrapModel) {
        if (findScrapWidget(scrap.id) != null) return
        val widget = widgetFactory.createWidget(scrap)
        widget.start()
        scrapWidgets.add(widget)
        changeSubject.onNext(Unit)
    }

    private fun removeScrap(scrapId: String) {
        val widget = findScrapWidget(scrapId) ?: return
        widget.stop()
        scrapWidgets.remove(widget)
        changeSubject.onNext(Unit)
    }

    override fun start() {
        backgroundWidget.start()
        trashCanController.start()

        val grid = GridSlotsWidget(collage, collage.grid)
        grid.start()
        gridWidgets.add(grid)
        gridState.value = grid

        collage.scraps.forEach { addScrap(it) }

        // The map emits a replaced value as a removal followed by a put, so the widget is made
        // again for the new model.
        collage.scrapMap.observeRemovals()
            .subscribe { (scrapId, _) -> removeScrap(scrapId) }
            .addTo(disposables)
        collage.scrapMap.observePuts()
            .subscribe { (_, scrap) -> addScrap(scrap) }
            .addTo(disposables)

        readySubject.onNext(Unit)
    }

    override fun stop() {
        disposables.clear()
        scrapWidgets.toList().forEach {
            it.stop()
            scrapWidgets.remove(it)
        }
        gridState.getValueOrNull()?.stop()
        trashCanController.stop()
        backgroundWidget.stop()
    }
}
