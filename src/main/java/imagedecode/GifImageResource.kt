/*
 * Glide resource for raw GIF bytes: its size is the byte array length, and recycling and
 * initialization do nothing, leaving the array to garbage collection.
 */
package imagedecode

import com.bumptech.glide.load.engine.Initializable
import com.bumptech.glide.load.engine.Resource
import com.garviria.renrenex.common.model.ByteHolder

/**
 * The placeholder of [DataHolder].
 * Does not recycle the data.
 */
class GifImageResource(
    private val gifImage: ByteHolder
) : Resource<ByteHolder>, Initializable {

    override fun getSize(): Int = gifImage.data.size

    override fun recycle() {}

    override fun initialize() {}

    override fun get(): ByteHolder = gifImage

    override fun getResourceClass() = ByteHolder::class.java
}
