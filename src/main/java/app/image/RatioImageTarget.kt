/*
 * Glide target that puts the placeholder, error or loaded drawable into a DynamicHeightImageView,
 * starting animatable results and passing their height-to-width ratio to the view.
 */
package app.image

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import com.garviria.widget.view.DynamicHeightImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class RatioImageTarget(private val imageView: DynamicHeightImageView) : SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView.setImageDrawable(resource)
        if (resource is Animatable) {
            (resource as Animatable).start()
        }
        // The ratio is height over width as a float: a drawable 300 px wide and 150 px tall gives
        // 0.5.
        imageView.setRatio(resource.intrinsicHeight.toFloat() / resource.intrinsicWidth)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        imageView.setImageDrawable(placeholder)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        imageView.setImageDrawable(errorDrawable)
    }
}
