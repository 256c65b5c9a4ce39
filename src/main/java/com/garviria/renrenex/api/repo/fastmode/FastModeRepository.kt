/*
 * Loads fast-mode templates for a photo count as collage-and-string pairs.
 */
package com.garviria.renrenex.api.repo.fastmode

import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single

interface FastModeRepository {
    fun loadTemplates(suitablePhotosCount: Int): Single<List<Pair<Collage, String>>>
}
