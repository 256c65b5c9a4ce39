package s6

import G6.FilterResource
import com.garviria.renrenex.photoeffect.effect.FilterType

/**
 * A filter the server lists, in the group whose id it carries; its file is at resource.
 */
data class EffectFilter(
    override val id: String,
    val version: Int,
    val name: String,
    val groupId: String,
    val type: FilterType,
    val resource: FilterResource,
) : Filter
