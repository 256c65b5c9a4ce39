/*
 * Declares how cutouts replace scraps on a collage: a Config fixes the entry point, resource paths
 * and two timeouts, and the suspend methods process and replacePlaceholders each turn a starting
 * collage into a CutoutResult. Between those calls, removeScrap and addPhoto change what the
 * processor works with. SourceUriListener is the callback that receives a source URI string.
 */
package collage.cutout

import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.recipe.DisableEntryPoint
import com.garviria.renrenex.model.recipe.Recipe
import kotlin.time.Duration

/**
 * Processes requests to replace scraps on the [Collage].
 */
interface CutoutProcessor {

    // region Configuration
    data class Config(
        val entry: DisableEntryPoint,
        val absoluteResourceSavingPath: String,
        val imageBackupRelativePath: String?,
        val mainCutoutTimeout: Duration,
        val fallbackCutoutTimeout: Duration,
        val addAllRemainingResources: Boolean = true,
        val throwOnTimeout: Boolean = false,
    ) {
        /**
         * Construction fails with IllegalArgumentException unless both timeouts are positive and
         * the main one is strictly shorter; for example, a main of 5s with a fallback of 3s is
         * rejected.
         */
        init {
            require(mainCutoutTimeout > Duration.ZERO)
            require(fallbackCutoutTimeout > Duration.ZERO)
            require(mainCutoutTimeout < fallbackCutoutTimeout)
        }
    }
    // endregion

    suspend fun process(
        startingCollage: Collage,
        recipe: Recipe,
        timeout: Duration? = null,
    ): CutoutResult

    /**
     * Unlike process, timeout has no default value here, so every caller must pass one explicitly,
     * even if it is null.
     */
    suspend fun replacePlaceholders(
        startingCollage: Collage,
        targetScrapId: String,
        replacePlaceholderInstructions: List<PlaceholderInstruction>,
        timeout: Duration?,
    ): CutoutResult

    /**
     * Remove the given scrap.
     */
    fun removeScrap(scrap: BaseScrapModel)

    /**
     * Add a photo to this cutout process.
     */
    fun addPhoto(photo: ImageInfo)

    interface SourceUriListener {
        fun onSourceUriReady(sourceUri: String)
    }
}
