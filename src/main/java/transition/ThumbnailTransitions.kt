package transition

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * The fade a thumbnail shows when it arrives in its cell.
 */
object ThumbnailTransitions {
    fun create(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
