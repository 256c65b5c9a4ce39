/*
 * Defines a closed set of editor events. Some carry data, such as a collage id, a text scrap
 * model, a touch point or a string resource id. Others are singleton objects with no payload.
 * Because the class is sealed, a `when` over DomainEvent can be exhaustive, so adding a subtype
 * makes every exhaustive `when` handle it.
 */
package domain.event

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentWidget
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import resources.Strings

sealed class DomainEvent {

    class CollageSelected(val collageId: Long) : DomainEvent()
    object Dismissed : DomainEvent()
    object Confirmed : DomainEvent()
    object Undo : DomainEvent()
    object Redo : DomainEvent()
    class TextScrapEdited(val textScrapModel: TextScrapModel) : DomainEvent()
    class TextScrapChanged(val textScrapModel: TextScrapModel) : DomainEvent()
    object Saved : DomainEvent()
    /**
     * touchPosition defaults to null, so a Touched event can be sent without a point.
     */
    class Touched(val touchPosition: CBPointF? = null) : DomainEvent()
    class CollageLoaded(val collage: Collage) : DomainEvent()
    object Reset: DomainEvent()
    class Created(val isFastCreation: Boolean = false) : DomainEvent()
    object Closed : DomainEvent()
    object Cleared: DomainEvent()
    object Opened: DomainEvent()
    /**
     * Messages compare by reference. A new ShowMessage with the same resource id is not equal to a
     * companion instance.
     */
    class ShowMessage(val stringResId: Int):DomainEvent() {
        companion object {
            private val share = ShowMessage(Strings.share)
            /**
             * These companion instances are created once, so reference comparison against them
             * works.
             */
            val delete = ShowMessage(Strings.delete)
            val duplicate = ShowMessage(Strings.duplicate)
            val rename = ShowMessage(Strings.rename)
            val flip = ShowMessage(Strings.flip)
            val lock = ShowMessage(Strings.lock)

            /**
             * noNetwork and unknownError build a new instance on every call, so two results are
             * never equal to each other.
             */
            fun noNetwork() = ShowMessage(Strings.noNetwork)

            fun unknownError() = ShowMessage(Strings.unknownError)
        }
    }
    object Dragged : DomainEvent()
    object Released : DomainEvent()
    class LayerAdjusted(val layerAdjustmentWidget: LayerAdjustmentWidget) : DomainEvent()
    object Scrolled : DomainEvent()
    class ScrapSelected(val scrapId: String) : DomainEvent()
    object DeselectScrap : DomainEvent()
    object Tapped : DomainEvent()
}
