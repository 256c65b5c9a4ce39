/*
 * Stores a PageCollage into a Bundle and rebuilds it; save declares CorruptCacheException.
 */
package com.garviria.renrenex.translator

import android.os.Bundle
import com.garviria.renrenex.model.CorruptCacheException
import com.garviria.renrenex.model.collage.PageCollage

interface CollageCache {

    @Throws(CorruptCacheException::class)
    fun save(collage: PageCollage, bundle: Bundle)

    fun restore(bundle: Bundle): PageCollage
}
