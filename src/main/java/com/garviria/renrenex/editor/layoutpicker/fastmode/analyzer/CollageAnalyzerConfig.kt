/*
 * Bundles the file, image and blur services the fast-mode analyzer needs, together with an image
 * resource manager built from the same folder path. The constructor is private, so instances come
 * only from create, which ties the resource manager to imageFolderPath.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer

import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.imageanalyzer.BlurAlgorithm
import com.garviria.util.file.FileStore

class CollageAnalyzerConfig private constructor(
    val resourcerManager: ResourcerManager,
    val fileUtil: FileStore,
    val imageFileHelper: ImageFileHelper,
    val imageFolderPath: String,
    val imageProcessingService: BlurAlgorithm,
) {
    companion object {
        fun create(
            fileUtil: FileStore,
            imageFileHelper: ImageFileHelper,
            imageFolderPath: String,
            imageProcessingService: BlurAlgorithm,
        ): CollageAnalyzerConfig {
            // The manager uses imageFolderPath as its backup path, loads backup-first and has the
            // fallback asset option turned on. The other arguments are passed through unchanged.
            val resourcerManager =
                ElroDor
                    .newResourcerManager()
                    .withBackupPath(imageFolderPath)
                    .withFallbackPcAssetEnabled(true)
                    .withStrategies(
                        loadStrategy = LoadStrategy.BackupFirst,
                    )
            return CollageAnalyzerConfig(
                resourcerManager = resourcerManager,
                fileUtil = fileUtil,
                imageFileHelper = imageFileHelper,
                imageFolderPath = imageFolderPath,
                imageProcessingService = imageProcessingService,
            )
        }
    }
}
