/*
 * Holds one decoded grid layout and turns it into a Grid, prefixing its name and handing the
 * grid-wide isFilled flag to every slot's conversion.
 */
package com.garviria.renrenex.grid.util

import com.garviria.renrenex.grid.model.Grid
import kotlinx.serialization.Serializable

@Serializable
internal data class JsonGrid(
    val name: String,
    val width: Int,
    val height: Int,
    val isVip: Boolean = false,
    val isFilled: Boolean = true,
    val slots: List<JsonSlot>
){
    fun toGrid(): Grid {
        return Grid(
            name = "addition_svg: $name",
            isVip = isVip,
            slots = slots.map { it.toSlot(isFilled) }
        )
    }
}
