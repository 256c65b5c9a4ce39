/*
 * Pairs a fixed local collage id with a cloud id that can be changed.
 */
package app.collage.idmap

class CollageIdMapping(
    val localCollageId: Long,

    var cloudCollageId: Long
)
