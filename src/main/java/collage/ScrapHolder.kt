/*
 * Declares a holder that takes a BorderModel scrap and exposes its visibility and area.
 */
package collage

import com.garviria.renrenex.model.collage.scrap.BorderModel

interface ScrapHolder {
    fun setScrap(scrap: BorderModel)

    val isVisible: Boolean

    var area: BorderModel
}
