/*
 * Models a collage layout as an ordered list of slots, border ratios on each axis, a roundedness
 * in 0..1, and a grid name. The slots live in one mutable list. The slots property hands out that
 * list, and setSlots refills it in place, so anyone holding it sees every change. Hit testing and
 * the bounding rectangle are both derived from the slot list. equals and hashCode compare every
 * field, while equalsLayout offers a looser match on slot count and grid name.
 */
package com.garviria.renrenex.model.collage

import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.util.isNotNullOrEmpty

typealias Index = Int

class CollageGridModel(
    private val mSlots: MutableList<CollageSlot> = mutableListOf(),
    borderSizeX: Float = 0f,
    borderSizeY: Float = 0f,
    _roundedness: Float = 0f,
    val gridName: String
) {
    companion object {
        /**
         * Grid names that contain either keyword, in any case, are not treated as free layouts.
         */
        private const val packGridKeyword = "pack grid dp"
        private const val picwallKeyword = "picwall"

        fun createDefault(): CollageGridModel {
            return createWithBorder()
        }

        /**
         * The same ratio is applied to both axes, and the name "free" makes isFreeLayout return
         * true.
         */
        fun createWithBorder(borderRatio: Float = .025f): CollageGridModel {
            return CollageGridModel(
                borderSizeX = borderRatio,
                borderSizeY = borderRatio,
                _roundedness = 0f,
                gridName = "free"
            )
        }
    }

    /**
     * Returns the backing list itself, so adding or removing through it changes this model.
     */
    val slots: MutableList<CollageSlot>
        get() = mSlots

    var borderX: Float = borderSizeX
        private set
    var borderY: Float = borderSizeY
        private set

    /**
     * Values outside 0..1 throw IllegalArgumentException; init applies the same check at
     * construction, where this setter is not run.
     */
    var roundedness: Float = _roundedness
        set(value) {
            require(value in 0f..1f)
            field = value
        }

    val slotCount: Int
        get() = mSlots.size

    init {
        require(_roundedness in 0f..1f)
    }

    /**
     * Builds a new list, so later setSlots calls on either model leave the other alone, but the
     * CollageSlot objects are shared.
     */
    fun copy(): CollageGridModel {
        return CollageGridModel(mSlots.toMutableList(), borderX, borderY, roundedness, gridName)
    }

    fun slotIndexAt(
        canvasSize: CBSize,
        position: CBPointF
    ): Index? {
        // indexOfFirst gives -1 when no slot matches, and takeIf turns that into null; when slots
        // overlap, the earlier slot wins.
        return slots
            .indexOfFirst { it.containsPoint(canvasSize, position) }
            .takeIf { it >= 0 }
    }

    fun getSlot(index: Index): CollageSlot {
        return mSlots[index]
    }

    fun totalSlotSize(): Float {
        return mSlots.map { it.area }.sum()
    }

    fun isEmpty(): Boolean {
        return slotCount == 0
    }

    fun getBoundingRect(
        width: Int,
        height: Int
    ): CBRectF? {
        // reduce throws on an empty list, so this check must come first.
        if (isEmpty()) {
            return null
        }

        return slots
            .map { it.toRect(width, height) }
            .reduce { acc, rect -> acc.union(rect) }
    }

    fun hasAnySlotFlag(): Boolean {
        return slots.any { it.svgPath.isNotNullOrEmpty() }
    }

    /**
     * Without the flag, only slot count and grid name are compared; two 4-slot grids with the same
     * name match even when their geometry and borders differ. With the flag, this defers to
     * equals.
     */
    fun equalsLayout(another: Any?, considerBorderAndRound: Boolean = false): Boolean {
        if (considerBorderAndRound) {
            return this == another
        }

        if (this === another) return true
        if (another?.javaClass != javaClass) return false
        another as CollageGridModel
        if (mSlots.size != another.mSlots.size) return false
        // Layouts without slots match whatever their names are
        if (mSlots.size != 0 && gridName != another.gridName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mSlots.hashCode()
        result = 31 * result + borderX.hashCode()
        result = 31 * result + borderY.hashCode()
        result = 31 * result + roundedness.hashCode()
        result = 31 * result + gridName.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as CollageGridModel
        if (mSlots != other.mSlots) return false
        if (borderX != other.borderX) return false
        if (borderY != other.borderY) return false
        if (roundedness != other.roundedness) return false
        if (gridName != other.gridName) return false
        return true
    }

    fun isFreeLayout(): Boolean {
        val name = gridName.lowercase()
        // The name is lowercased so that, for example, "Picwall 3" matches and is not free.
        return !name.contains(packGridKeyword) && !name.contains(picwallKeyword)
    }

    fun setBorderSizes(xRatio: Float, yRatio: Float) {
        this.borderX = xRatio
        this.borderY = yRatio
    }

    /**
     * Returns only the horizontal ratio.
     */
    fun getBorderSize() = borderX

    fun setSlots(slots: MutableList<CollageSlot>) {
        // The input is copied before clearing, since the caller may pass this model's own list
        // from slots, and clearing first would empty the source too.
        this.mSlots.also { list ->
            val newSlots = slots.toList()
            list.clear()
            list.addAll(newSlots)
        }
    }
}
