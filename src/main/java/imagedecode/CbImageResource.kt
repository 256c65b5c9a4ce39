/*
 * Wraps any decoded holder in one Glide resource, forwarding size, recycling and access to a
 * per-type delegate chosen once at construction.
 */
package imagedecode

import com.bumptech.glide.load.engine.Initializable
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder

/**
 * Representation of an Resource of a [DataHolder].
 */
class CbImageResource(cbImage: DataHolder<*>, bitmapPool: BitmapPool) : Resource<DataHolder<*>>,
    Initializable {

    private val delegate: Resource<out DataHolder<*>>

    init {
        // BitmapHolder gets pooled recycling, ByteHolder reports its byte length, and any other
        // holder, such as a DrawableHolder, reports zero size and never recycles.
        delegate = when (cbImage) {
            is BitmapHolder -> BitmapImageResource(cbImage, bitmapPool)
            is ByteHolder -> GifImageResource(cbImage)
            else -> NonBitmapImageResource(cbImage)
        }
    }

    override fun getSize(): Int = delegate.getSize()

    override fun recycle() = delegate.recycle()

    /**
     * The cast holds because all three delegate types implement Initializable.
     */
    override fun initialize() {
        (delegate as Initializable).initialize()
    }

    /**
     * Always DataHolder, whatever the delegate.
     */
    override fun getResourceClass(): Class<DataHolder<*>> {
        return DataHolder::class.java
    }

    override fun get(): DataHolder<*> = delegate.get()
}
