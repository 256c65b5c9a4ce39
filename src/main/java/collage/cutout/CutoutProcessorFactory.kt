/*
 * Builds a CutoutProcessor from a Config and a coroutine scope, plus an optional suspend
 * photo-picking callback, an optional logger string and an optional SourceUriListener.
 */
package collage.cutout

import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import kotlinx.coroutines.CoroutineScope

interface CutoutProcessorFactory {

    fun create(
        config: CutoutProcessor.Config,
        coroutineScope: CoroutineScope,
        pickPhotos: (suspend (config: PhotoPickerConfig) -> List<ImageInfo>)?,
        logger: String?,
        longProcessingListener: CutoutProcessor.SourceUriListener?,
    ): CutoutProcessor
}
