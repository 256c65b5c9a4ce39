/*
 * Supplies the cutout processor factory used for recipes. Each create call builds a new
 * RecipeProcessor and forwards config, scope, photo picker and listener unchanged. The logger
 * string is passed on as logTag. The image file helper is taken from ServiceLocator at call time,
 * so it must already be registered there when create runs.
 */
package com.garviria.renrenex.recipe.di

import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.processor.RecipeProcessor
import com.garviria.util.ServiceLocator
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutProcessorFactory
import kotlinx.coroutines.CoroutineScope

object RecipeProcessorProvider : CutoutProcessorFactory {
    override fun create(
        config: CutoutProcessor.Config,
        coroutineScope: CoroutineScope,
        pickPhotos: (suspend (PhotoPickerConfig) -> List<ImageInfo>)?,
        logger: String?,
        longProcessingListener: CutoutProcessor.SourceUriListener?
    ): CutoutProcessor {
        return RecipeProcessor(
            config = config,
            coroutineScope = coroutineScope,
            pickPhotos = pickPhotos,
            logTag = logger,
            imageFileHelper = ServiceLocator.get(),
            longProcessingListener = longProcessingListener
        )
    }
}
