/*
 * Builds one scrap model per placement point, using the given factory at that point with a
 * ScrapPlacer.fitScale scale from the photo's size and the collage's size.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.common.CBPoint
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import app.anchor.ScrapPlacer
import app.scrap2.ScrapFactory

fun createMediaScraps(
    photos: List<ImageInfo>,
    points: List<CBPoint>,
    factory: ScrapFactory,
    collage: Collage
): List<BaseScrapModel> =
    mutableListOf<BaseScrapModel>().also { scraps ->
        if (photos.isEmpty()) return scraps

        // Point i takes photo i, so the photos must be at least as many as the points.
        for (index in points.indices) {
            val photo = photos[index]
            val cbPoint = points[index]
            val scale = ScrapPlacer.fitScale(
                collage.width,
                collage.height,
                photo.width,
                photo.height
            )

            val dit = factory.create(photo, cbPoint.x, cbPoint.y, scale)
            scraps.add(dit)
        }
    }
