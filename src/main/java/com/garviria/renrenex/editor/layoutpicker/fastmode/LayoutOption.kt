/*
 * Describes one layout choice: a layout type and preset, a photo count, a collage with its
 * thumbnail, mutable selection and output-order state, and free-form decoration strings. createNew
 * gives a fresh random id, copyOption keeps the id while replacing chosen fields, and createBlank
 * makes an empty placeholder of a given size. Each factory stores collage.copy() of the collage it
 * receives.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.util.isNotNullOrEmpty
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import java.util.UUID

data class LayoutOption(
    val id: String,
    val layoutAlgorithm: LayoutType,
    val type: LayoutPreset,
    var numberOfPhoto: Int,
    val collage: Collage,
    val thumbUrl: String,
    val collectionIndex: Int,
    val decorationMap: MutableMap<String, String> = mutableMapOf(),
    var outputOrder: Int = -1,
    var isSelected: Boolean = false,
    val vipTemplateAccessibility: CollageAccessLevel = CollageAccessLevel.Unrestricted,
    val templateRecipeName: String = "",
) {
    /**
     * These are read once at construction, so they keep their values even if the collage object's
     * size changes later.
     */
    val collageWidth = collage.width
    val collageHeight = collage.height

    /**
     * With no decorations this returns null. Otherwise it joins the values with joinToString's
     * comma-and-space separator in the map's iteration order, so x then y gives x, y.
     */
    fun joinDecorationValues(): String? {
        if (decorationMap.isEmpty()) return null
        return decorationMap.values.joinToString()
    }

    fun isThumbUrlValid(): Boolean {
        return thumbUrl.isNotNullOrEmpty()
    }

    /**
     * This overwrites any value under the same key. The map may be shared with copies from
     * copyOption, and the change then shows in them too.
     */
    fun putDecoration(key: String, value: String) {
        decorationMap[key] = value
    }

    fun isPremiumRecipe(): Boolean {
        // A collage with no page animation counts as not premium.
        return collage.pageAnimation?.hasLayerAnimation() ?: false
    }

    // decorationMap does not take part in equality
    override fun equals(other: Any?): Boolean {
        // The vars numberOfPhoto, outputOrder and isSelected are compared here. Changing them
        // alters equality and hashCode, so they should not change while the option sits in a
        // hash-based set or map.
        if (this === other) return true
        if (other !is LayoutOption) return false
        if (id != other.id) return false
        if (layoutAlgorithm != other.layoutAlgorithm) return false
        if (type != other.type) return false
        if (numberOfPhoto != other.numberOfPhoto) return false
        if (collage != other.collage) return false
        if (thumbUrl != other.thumbUrl) return false
        if (collectionIndex != other.collectionIndex) return false
        if (outputOrder != other.outputOrder) return false
        if (isSelected != other.isSelected) return false
        if (vipTemplateAccessibility != other.vipTemplateAccessibility) return false
        if (templateRecipeName != other.templateRecipeName) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields equals compares; the Int fields are added directly after each
        // multiply by 31.
        var result = id.hashCode()
        result = 31 * result + layoutAlgorithm.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + numberOfPhoto
        result = 31 * result + collage.hashCode()
        result = 31 * result + thumbUrl.hashCode()
        result = 31 * result + collectionIndex
        result = 31 * result + outputOrder
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + vipTemplateAccessibility.hashCode()
        result = 31 * result + templateRecipeName.hashCode()
        return result
    }

    companion object {
        /**
         * The id is always kept, and outputOrder cannot be passed, so the copy starts at -1. The
         * collage is stored as a copy whether or not one is given. decorationMap is passed as the
         * same map object unless another is given.
         */
        fun copyOption(
            option: LayoutOption,
            layoutAlgorithm: LayoutType = option.layoutAlgorithm,
            type: LayoutPreset = option.type,
            numberOfPhoto: Int = option.numberOfPhoto,
            collage: Collage = option.collage,
            decorationMap: MutableMap<String, String> = option.decorationMap,
            thumbUrl: String = option.thumbUrl,
            collectionIndex: Int = option.collectionIndex,
            isSelected: Boolean = option.isSelected,
            vipTemplateAccessibility: CollageAccessLevel = option.vipTemplateAccessibility,
            templateRecipeName: String = option.templateRecipeName,
        ): LayoutOption {
            return LayoutOption(
                id = option.id,
                layoutAlgorithm = layoutAlgorithm,
                type = type,
                numberOfPhoto = numberOfPhoto,
                collage = collage.copy(),
                thumbUrl = thumbUrl,
                collectionIndex = collectionIndex,
                decorationMap = decorationMap,
                isSelected = isSelected,
                vipTemplateAccessibility = vipTemplateAccessibility,
                templateRecipeName = templateRecipeName,
            )
        }

        /**
         * Sets an empty id, the Empty preset, zero photos, no thumbnail and collectionIndex -1, on
         * a collage of the given size with the default background.
         */
        fun createBlank(collageSize: CBSize): LayoutOption {
            return LayoutOption(
                id = "",
                layoutAlgorithm = LayoutType.SnapshotLayoutType,
                type = LayoutPreset.Empty,
                numberOfPhoto = 0,
                collage = Collage.create(
                    collageSize.width,
                    collageSize.height,
                    Background.fromUrl(
                        CollageModelSettings.defaultBackground
                    )
                ),
                thumbUrl = "",
                collectionIndex = -1,
            )
        }

        fun createNew(
            layoutAlgorithm: LayoutType,
            type: LayoutPreset,
            numberOfPhoto: Int,
            collage: Collage,
            thumbUrl: String = "",
            collectionIndex: Int,
            vipTemplateAccessibility: CollageAccessLevel = CollageAccessLevel.Unrestricted,
        ): LayoutOption {
            return LayoutOption(
                id = UUID.randomUUID().toString(),
                layoutAlgorithm = layoutAlgorithm,
                type = type,
                numberOfPhoto = numberOfPhoto,
                collage = collage.copy(),
                thumbUrl = thumbUrl,
                collectionIndex = collectionIndex,
                vipTemplateAccessibility = vipTemplateAccessibility,
                templateRecipeName = (collage as? FittedCollage)?.recipe?.name ?: "",
            )
        }
    }
}
