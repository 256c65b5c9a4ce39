package com.garviria.renrenex.editor.widget

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.gesture.SlotFocusHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.subscribeUntilWithErrors
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import collage.CollageScrap
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Manages one slot widget for each slot of the collage grid.
 */
class GridSlotsWidget(
    private val collage: Collage,
    private val initialGrid: CollageGridModel,
) : CollageScrap {
    /**
     * Stays 0 until slots are measured, and keeps its last value when a grid has no slots.
     */
    private var slotRadius = 0f
    /**
     * Completed once by stop(), which ends every subscription made in start().
     */
    private val stopSignal = CompletableSubject.create()

    /**
     * One slot widget for each slot within the grid
     */
    val slotWidgets: BehaviorRelay<List<CollageSlotController>> =
        BehaviorRelay.createDefault(emptyList())

    internal val refreshSignal = PublishSubject.create<Unit>()

    /** the current grid state */
    internal val gridState = ValueSubject<CollageGridModel>()


    init {
        // Calculate slots and its widgets while initializing
        rebuildSlots(collage.size, collage.grid)
    }

    val isGridLocked: Boolean
        get() = gridState.value.hasAnySlotFlag()

    private fun updateWidgets(size: CBSize, grid: CollageGridModel) {
        computeSlotRadius(size, grid.borderX, grid.slots)
        val slots = grid.slots
        // slots[index] assumes the grid has at least as many slots as there are controllers;
        // layout changes go through rebuildSlots instead.
        slotWidgets.value!!.forEachIndexed { index, slotMgr ->
            slotMgr.cornerRadiusRelay.value = (
                slotRadius * collage.grid.roundedness
            )
            slotMgr.scale = grid.borderX
            slotMgr.slotRelay.value = slots[index]
        }
    }

    private fun isGridChanged(newGrid: CollageGridModel): Boolean {
        // With no grid recorded yet, the grid counts as changed so the controllers get built.
        if (!gridState.hasValue()) return true
        return gridState.value.equalsLayout(newGrid).not()
    }

    private fun rebuildSlots(collageSize: CBSize, grid: CollageGridModel) {
        // Clear old slot widgets.
        slotWidgets.value!!.forEach { it.stop() }

        // Create new slot widgets.
        computeSlotRadius(collageSize, grid.borderX, grid.slots)
        // A new list makes the switchMap in start() move to the new controllers' slotRelays.
        slotWidgets.accept(
            grid.slots.mapIndexed { index, slot ->
                CollageSlotController(
                    index,
                    slot,
                    slotRadius * grid.roundedness,
                    collage = collage
                ).apply { start() }
            }.toList()
        )
    }

    // The slot radius is half of the smallest side among all bordered slot rects,
    // so that it fits every slot within the collage
    private fun computeSlotRadius(collageSize: CBSize, borderSize: Float, slots: List<CollageSlot>) {
        // Guard needed because minOf throws on an empty list.
        if (slots.isEmpty()) return

        // Example: bordered rects 100x60 and 80x120 give min height 60 and min width 80, so the
        // radius is 60 / 2 = 30.
        val minSlotRadius = slots.map {
            it.toBorderedRect(
                collageSize.width,
                collageSize.height,
                borderSize
            )
        }.let { slotRect ->
            when {
                (slotRect.minOf { it.height } < slotRect.minOf { it.width }) -> slotRect.minOf { it.height }
                else -> slotRect.minOf { it.width }
            }
        } / 2

        slotRadius = minSlotRadius
    }

    /**
     * Find a slot manager with [slotId].
     * @param slotId the id of the slot.
     */
    fun findSlotWidget(slotId: Int): CollageSlotController? {
        return slotWidgets.value!!.firstOrNull { it.slotId == slotId }
    }

    override fun start() {
        // Emits the current slots whenever the slot of any slot widget changes
        val slotMapUpdate = slotWidgets.switchMap { slotWidgets ->
            Observable.merge(
                slotWidgets.map { it.slotRelay.asObservable() }
            )
        }.map {
            // Rebuilds the full slot list from every controller, not just the one that emitted.
            slotWidgets.value!!.map { it.slotRelay.value }
        }

        Observables.combineLatest(collage.observeSize, collage.observeGrid)
            .subscribeUntilWithErrors(stopSignal) { (size, grid) ->
                // Create new slot widgets if the grid changed.
                if (isGridChanged(grid)) {
                    rebuildSlots(size, grid)
                } else {
                    updateWidgets(size, grid)
                }

                // Recorded after rebuilding or updating, so the next emission is compared against
                // this grid.
                gridState.value = grid
            }

        // Recomputes the radius from live slot values, so corner radii follow edits to single
        // slots.
        Observables.combineLatest(collage.observeSize, collage.observeGrid, slotMapUpdate)
            .subscribeUntilWithErrors(stopSignal) { (size, grid, slots) ->
                computeSlotRadius(size, grid.borderX, slots)
                slotWidgets.value!!.forEach {
                    it.cornerRadiusRelay.value = slotRadius * collage.grid.roundedness
                }
            }

        gridState.value = initialGrid

        // Release focus on any selected slots.
        collage.scrapMap.observeChangesAll().subscribeUntilWithErrors(stopSignal) {
            // Any change to the scraps drops focus from every slot.
            SlotFocusHelper.unfocusSlots(slotWidgets.value!!)
        }
    }

    override fun stop() {
        stopSignal.onComplete()
        slotWidgets.value!!.forEach { it.stop() }
    }

    fun requestRefresh() {
        refreshSignal.onNext(Unit)
    }

    fun hasActiveSlot(): Boolean {
        // True if at least one controller is active; false for an empty list.
        return slotWidgets.value!!.any { it.selectedRelay.value }
    }
}
