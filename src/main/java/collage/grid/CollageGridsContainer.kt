/*
 * Holds collage grid models that Gson reads from the "grids" key; the list starts empty.
 */
package collage.grid

import com.garviria.renrenex.model.collage.CollageGridModel

import com.google.gson.annotations.SerializedName

class CollageGridsContainer {
    @SerializedName("grids")
    @JvmField
    var grids: List<CollageGridModel> = ArrayList()
}
