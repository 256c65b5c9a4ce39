package com.garviria.renrenex.cutout.domain.manipulation

import cutout.params.CutoutShape

// Index of the first shape with the same name, or -1 if there is none.
fun indexOfShape(cutoutShapes: List<CutoutShape>, cutoutShape: CutoutShape): Int {
  val shape = cutoutShapes.firstOrNull { it.name == cutoutShape.name }
  // Matching is by name only, so the first same-named entry wins.
  return if (shape != null) cutoutShapes.indexOf(shape) else -1
}
