package sketch

/**
 * The strokes of a doodle scrap (see [com.garviria.renrenex.doodle.data.SketchModel]).
 */
typealias SketchModel = com.garviria.renrenex.doodle.data.SketchModel
