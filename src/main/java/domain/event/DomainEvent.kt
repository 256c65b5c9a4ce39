package domain.event

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentWidget
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import resources.Strings

/**
 * Subclasses that are not objects keep identity equality, so two events with equal payloads are
 * never equal. Singletons compare by reference.
 */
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
     * Defaults to null, so a touch may carry no position.
     */
    class Touched(val touchPosition: CBPointF? = null) : DomainEvent()
    class CollageLoaded(val collage: Collage) : DomainEvent()
    object Reset: DomainEvent()
    class Created(val isFastCreation: Boolean = false) : DomainEvent()
    object Closed : DomainEvent()
    object Cleared: DomainEvent()
    object Opened: DomainEvent()
    /**
     * Menu items compare by reference. A new MenuItem2 with the same resource id is not equal to a
     * companion instance.
     */
    class MenuItem2(val stringResId: Int):DomainEvent() {
        companion object {
            private val share = MenuItem2(Strings.share)
            val delete = MenuItem2(Strings.delete)
            val duplicate = MenuItem2(Strings.duplicate)
            val rename = MenuItem2(Strings.rename)
            val flip = MenuItem2(Strings.flip)
            val lock = MenuItem2(Strings.lock)

            fun noNetwork() = MenuItem2(Strings.noNetwork)

            fun unknownError() = MenuItem2(Strings.unknownError)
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
