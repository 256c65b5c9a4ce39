/*
 * Describes a page's animation as an optional sequence rule, groups of layer keys that play
 * together, and a map from keys to per-layer phase specs. Keys carry either "layer_id:" followed
 * by a scrap id or "layer_type:" followed by a type name. The methods strip, match and rewrite
 * these prefixes against the page's current scraps. The model is never changed in place:
 * remapLayerIds and retainScraps return new instances through copy.
 */
package app.animation

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.google.gson.annotations.SerializedName

class PageAnimationModel(
    @SerializedName("identifier")
    val identifier: String?,
    @SerializedName("sequence")
    val sequence: PageAnimationSequenceModel?,
    @SerializedName("sequence_group")
    private val sequenceGroup: List<List<String>>?,
    @SerializedName("layer_animations")
    private val layerAnimations: Map<String, LayerAnimationModel>?
) {
    override fun hashCode(): Int {
        var result = identifier?.hashCode() ?: 0
        result = 31 * result + (sequence?.hashCode() ?: 0)
        result = 31 * result + (sequenceGroup?.hashCode() ?: 0)
        result = 31 * result + (layerAnimations?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageAnimationModel) return false

        if (identifier != other.identifier) return false
        if (sequence != other.sequence) return false
        if (sequenceGroup != other.sequenceGroup) return false
        if (layerAnimations != other.layerAnimations) return false

        return true
    }

    override fun toString(): String =
        "PageAnimationModel(" +
        "identifier=$identifier, " +
        "sequence=$sequence, " +
        "sequenceGroup=$sequenceGroup, " +
        "layerAnimations=$layerAnimations" +
        ")"

    /**
     * False when the map is null or empty, or when no entry has a valid phase.
     */
    fun hasLayerAnimation(): Boolean =
        layerAnimations?.values?.any { it.hasAnimation() } ?: false

    /**
     * Maps each scrap id to its group's position: groups [[a,b],[c]] give {a:0,b:0,c:1}. An id
     * that appears in several groups keeps the later index, because plus lets the right-hand map
     * win. reduce never receives an empty list, since getLayerIdGroups returns null in that case
     * and the result falls to emptyMap.
     */
    fun indexByLayerId(scraps: Collection<BaseScrapModel>): Map<String, Int> {
        return getLayerIdGroups(scraps)
            ?.mapIndexed { index, layerIds ->
                layerIds.associate { layerId ->
                    layerId to index
                }
            }
            ?.reduce { acc, map -> acc.plus(map) }
            ?: emptyMap()
    }

    /**
     * Keeps the group entries whose id, once any layer prefix is removed, matches a given scrap,
     * then drops groups left empty. With scraps [a], the group ["layer_id:a","layer_id:x"] becomes
     * ["a"], or ["layer_id:a"] when withLayerPrefix is set. Returns null for null scraps, a null
     * sequenceGroup, or when no group survives.
     */
    fun getLayerIdGroups(
        scraps: Collection<BaseScrapModel>?,
        withLayerPrefix: Boolean = false
    ): List<List<String>>? {
        scraps ?: return null

        val scrapIds = scraps.map { it.id }
        return sequenceGroup
            ?.map { group ->
                group
                    .filter { groupId -> scrapIds.contains(groupId.removePrefix(LAYER_ID_PREFIX)) }
                    .map { groupId ->
                        if (!withLayerPrefix) {
                            groupId.removePrefix(LAYER_ID_PREFIX)
                        } else {
                            groupId
                        }
                    }
            }
            ?.filter { it.isNotEmpty() }
            ?.ifEmpty { null }
    }

    /**
     * Each phase resolves on its own, so a layer can take entry from its own key and exit from the
     * default type key. The result is null only when all three phases resolve to null.
     */
    fun findLayerAnimation(id: String, scrapType: ScrapType?): LayerAnimationModel? {
        if (layerAnimations == null) return null

        // Each phase falls back from the layer's own spec to its type's spec, then to the default
        val specificAnimation =
            layerAnimations["$LAYER_ID_PREFIX$id"]
        // Skipped when scrapType is null, so untyped layers fall straight from their own spec to
        // the default.
        val typeAnimationSpecs =
            scrapType
                ?.let { type -> layerAnimations["$LAYER_TYPE_PREFIX${type.typeName}"] }
        val defaultAnimationSpecs =
            layerAnimations["${LAYER_TYPE_PREFIX}default"]

        val entry =
            specificAnimation?.entry
                ?: typeAnimationSpecs?.entry
                ?: defaultAnimationSpecs?.entry
        val during =
            specificAnimation?.during
                ?: typeAnimationSpecs?.during
                ?: defaultAnimationSpecs?.during
        val exit =
            specificAnimation?.exit
                ?: typeAnimationSpecs?.exit
                ?: defaultAnimationSpecs?.exit

        return if (entry != null || during != null || exit != null) {
            LayerAnimationModel(entry, during, exit)
        } else {
            null
        }
    }

    /**
     * Rewrites only keys that carry the layer id prefix, in both the groups and the map, and
     * leaves type keys as they are. Ids missing from scrapIdMap keep their old value. If two old
     * ids map to the same new id, mapKeys keeps the last entry.
     */
    fun remapLayerIds(scrapIdMap: Map<String, String>): PageAnimationModel {
        val newSequenceGroup = sequenceGroup?.map { layerGroup ->
            layerGroup.map { oldLayerId ->
                remapLayerId(oldLayerId, scrapIdMap)
            }
        }

        val newLayerAnimations = layerAnimations?.mapKeys { (oldKey, _) ->
            remapLayerId(oldKey, scrapIdMap)
        }

        return copy(
            sequenceGroup = newSequenceGroup,
            layerAnimations = newLayerAnimations
        )
    }

    private fun remapLayerId(oldLayerId: String, scrapIdMap: Map<String, String>): String {
        if (!oldLayerId.startsWith(LAYER_ID_PREFIX)) return oldLayerId

        val oldScrapId = oldLayerId.removePrefix(LAYER_ID_PREFIX)
        val newScrapId = scrapIdMap[oldScrapId] ?: oldScrapId

        return "$LAYER_ID_PREFIX$newScrapId"
    }

    /**
     * Unlike a plain getLayerIdGroups call, this keeps the prefixes on surviving group entries so
     * they stay in the stored key format. Type keys in the map are always kept.
     */
    fun retainScraps(
        scraps: Collection<BaseScrapModel>
    ): PageAnimationModel {
        val scrapIds = scraps.map { it.id }
        val newSequenceGroup =
            getLayerIdGroups(scraps = scraps, withLayerPrefix = true)
        val newLayerAnimations =
            layerAnimations?.filter { (key, _) ->
                if (!key.startsWith(LAYER_ID_PREFIX)) {
                    true
                } else {
                    val scrapId = key.removePrefix(LAYER_ID_PREFIX)
                    scrapIds.contains(scrapId)
                }
            }

        return copy(
            sequenceGroup = newSequenceGroup,
            layerAnimations = newLayerAnimations
        )
    }

    /**
     * Uses the same fallback as findLayerAnimation, so a default type entry with any non-null
     * phase makes this true for every non-empty collection. Phase validity is not checked here.
     */
    fun hasAnimationFor(scraps: Collection<BaseScrapModel>): Boolean {
        if (scraps.isEmpty()) return false

        return scraps.any { findLayerAnimation(it.id, ScrapType.fromScrap(it)) != null }
    }

    /**
     * Builds a new instance that replaces only the arguments given and shares the remaining values
     * with this model.
     */
    fun copy(
        identifier: String?= this.identifier,
        sequence: PageAnimationSequenceModel?= this.sequence,
        sequenceGroup: List<List<String>>?= this.sequenceGroup,
        layerAnimations: Map<String, LayerAnimationModel>?= this.layerAnimations,
    ): PageAnimationModel = PageAnimationModel(
        identifier = identifier,
        sequence = sequence,
        sequenceGroup = sequenceGroup,
        layerAnimations = layerAnimations
    )

    companion object {
        private const val LAYER_ID_PREFIX = "layer_id:"
        private const val LAYER_TYPE_PREFIX = "layer_type:"
    }
}
