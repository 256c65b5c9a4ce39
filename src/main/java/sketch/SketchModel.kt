package sketch

/**
 * The sketch of a doodle scrap is the doodle editor's own model.
 */
typealias SketchModel = com.garviria.renrenex.doodle.data.SketchModel
