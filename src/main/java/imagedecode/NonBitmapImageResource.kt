/*
 * Glide resource for holders other than bitmaps and GIF bytes: it reports zero size to Glide's
 * accounting and leaves the held object untouched on recycle.
 */
package imagedecode

import com.bumptech.glide.load.engine.Initializable
import com.bumptech.glide.load.engine.Resource
import com.garviria.renrenex.common.model.DataHolder

/**
 * The placeholder of [DataHolder].
 * Does not recycle the drawable.
 */
class NonBitmapImageResource(private val cbImage: DataHolder<*>) :
    Resource<DataHolder<*>>,
    Initializable {
    override fun getSize(): Int = 0

    override fun recycle() {}

    override fun initialize() {}

    override fun get(): DataHolder<*> = cbImage

    override fun getResourceClass(): Class<DataHolder<*>> {
        return DataHolder::class.java
    }
}
