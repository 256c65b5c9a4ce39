/*
 * Builds the cluster-style collage option for a palette source that holds 8 to 20 photos. The
 * photo sizes go to ClusterAlgorithm, and its single layout is converted to collages, rescaled,
 * and wrapped as LayoutOption entries tagged with this algorithm's type, preset and collection
 * index.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import app.anchor.rescaleCollage
import app.scrap.CollageOptionData
import app.scrap.LayoutPreset
import app.scrap.LayoutType

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler

import io.reactivex.Completable
import io.reactivex.Single

class BrickWallAlgorithm(
    captureTaskScheduler: CaptureTaskScheduler,
    override val collectionIndex: Int
): BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {
    override val optionLocalizer: LayoutType.ClusterLayoutType = LayoutType.ClusterLayoutType

    val layoutPreset: LayoutPreset = LayoutPreset.ObvaRia

    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        val photoCount = collageConfig.scraps.size
        // The range matches ClusterAlgorithm, whose placement tables stop at index 19, so 21 or
        // more photos would make it throw; fewer than 8 photos give no option at all.
        if (photoCount !in 8..20) {
            return Single.just(emptyList())
        }
        val photoSizes = collageConfig.scraps.map { CBSize(it.width, it.height) }
        val cluster = ClusterAlgorithm()
        // The layout is computed at once on the calling thread, while conversion and rescaling
        // inside fromCallable wait until the Single is subscribed.
        val option = cluster.layout(photoSizes, collageConfig.collageSize)
        return Single.fromCallable {
            CollageOptionData.toCollages(collageConfig, listOf(option))
                .map {
                    rescaleCollage(it)
                    LayoutOption.createNew(
                        layoutAlgorithm = optionLocalizer,
                        type = layoutPreset,
                        numberOfPhoto = collageConfig.scraps.size,
                        collage = it,
                        collectionIndex = collectionIndex
                    )
                }
        }
    }

}
