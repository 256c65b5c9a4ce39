/*
 * Bundles page collages under one id, counting them and flagging multiples.
 */
package com.garviria.renrenex.model.collage

class CollageGroup(
    val id: Long,
    val collages: List<PageCollage>
) {
    val count = collages.size
    val isMultiple get() = count > 1

    companion object {

    }

}
