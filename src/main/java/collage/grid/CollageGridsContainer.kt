package collage.grid

import com.garviria.renrenex.model.collage.CollageGridModel

import ij.c_2

class CollageGridsContainer {
    /**
     * The annotation carries the key "grids"; JvmField exposes a plain field with no accessors.
     */
    @c_2("grids")
    @JvmField
    var grids: List<CollageGridModel> = ArrayList()
}
