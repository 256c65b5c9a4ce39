/*
 * Glide target that shows each load state in one AppCompatImageView: the placeholder when loading
 * starts, the error drawable on failure, and the loaded drawable on success, starting it if it
 * animates.
 */
package app.image

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class DrawableImageTarget(private val imageView: AppCompatImageView) : SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView.setImageDrawable(resource)
        // An Animatable drawable does not play until start is called.
        if (resource is Animatable) {
            (resource as Animatable).start()
        }
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        imageView.setImageDrawable(placeholder)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        imageView.setImageDrawable(errorDrawable)
    }
}
