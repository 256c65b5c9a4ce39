/*
 * Represents a processing input that is either a collage scrap or a bare source URL, and resolves
 * it to a photo. The factory methods route scraps through ScrapCloner.cloneScrap, and keep the URL
 * only when no scrap exists. The url and scrapUrl properties prefer the scrap's image over the
 * source URL. Both suspend methods read an image scrap directly and call loadPhotoFromUrl only
 * when no scrap is held.
 */
package com.garviria.renrenex.recipe.process

import app.anchor.ScrapCloner
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.recipe.BorderSpec
import photoloading.loadPhotoFromUrl

data class ProcessorResource(
    val scrap: BaseScrapModel?,
    private val sourceUrl: String?,
    val fendaVio: List<ImageEffect>? = null,
    val borderSpec: BorderSpec? = null,
) {

    companion object Factory {
        fun fromScrap(scrap: BaseScrapModel): ProcessorResource {
            return ProcessorResource(ScrapCloner.cloneScrap(scrap), null)
        }

        fun fromResource(resource: ProcessorResource): ProcessorResource {
            val scrap = resource.scrap
            return if (scrap == null) {
                // A resource with neither a scrap nor a source URL becomes one holding an empty
                // URL, so isUrlOnly is true for the result.
                fromUrl(resource.sourceUrl ?: "")
            } else {
                fromScrap(scrap)
            }
        }

        fun fromUrl(sourceUrl: String): ProcessorResource {
            return ProcessorResource(null, sourceUrl)
        }
    }

    // Prefers the reserved raw image of an image scrap, then the scrap's own image, then the source URL.
    val url: String?
        get() = (scrap as? ImageScrapModel)?.reservedRawImage?.url
            ?: scrap?.imageUrl
            ?: sourceUrl

    /**
     * Unlike url, this ignores the reserved raw image.
     */
    val scrapUrl: String?
        get() = scrap?.imageUrl ?: sourceUrl

    val isUrlOnly: Boolean
        get() = scrap == null && sourceUrl != null

    suspend fun loadPhoto(resourcer: ResourcerManager) : ImageInfo? {
        val url = scrapUrl

        return when {
            // A non-image scrap yields null here without trying the URL, even when sourceUrl is
            // set.
            scrap != null -> { (scrap as? ImageScrapModel)?.toScrapModel() }
            url != null -> loadPhotoFromUrl(resourcer, url)
            else -> null
        }
    }

    suspend fun toPhotoAndRawUrl(resourcer: ResourcerManager) : Pair<ImageInfo, String?>? {
        val url = scrapUrl

        return when {
            scrap != null -> {
                val imageScrap = (scrap as? ImageScrapModel)
                // This return exits the whole function with null, not just this branch.
                val photo = imageScrap?.toScrapModel() ?: return null
                val rawUrl = imageScrap.reservedRawImage?.url
                photo to rawUrl
            }

            url != null -> {
                val photo = loadPhotoFromUrl(resourcer, url) ?: return null
                // Photos loaded from a URL carry no raw URL.
                photo to null
            }
            else -> null
        }
    }
}
