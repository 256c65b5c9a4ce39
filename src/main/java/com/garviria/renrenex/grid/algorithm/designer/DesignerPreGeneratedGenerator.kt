package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.algorithm.PreGeneratedGenerator
import com.garviria.renrenex.grid.model.Grid

class DesignerPreGeneratedGenerator : PreGeneratedGenerator() {

    // The designer grids are the ones EmptyPhotoGenerator offers under the same algorithm name.
    override val allOptions: List<Grid> = EmptyPhotoGenerator().optionsFromDesignerPreGeneratedGenerator
}
