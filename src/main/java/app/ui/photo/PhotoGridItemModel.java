/*
 * Epoxy model for one photo grid cell. The holder captures the cell's root as a
 * CheckableImageView. bind pushes the aspect ratio, checked state, click listener and a Glide
 * image load into that view, and unbind cancels the load. The package-private fields are filled by
 * PhotoViewModel's chained setters before binding.
 */
package app.ui.photo;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.CheckableImageView;

import photos.Photo;

public abstract class PhotoGridItemModel extends EpoxyModelWithHolder<PhotoGridItemModel.PhotoGridItemHolder> {

    /**
     * Source of the image URL; bind dereferences it, so it must be set before the model is bound.
     */
    Photo item;

    Float aspectRatio;

    Boolean selected;

    View.OnClickListener clickListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.grid_item_photo;
    }

    public Photo getItem() {
        return item;
    }

    @Override
    public void bind(PhotoGridItemHolder holder) {
        holder.checkableImage.setAspectRatio(aspectRatio);
        holder.checkableImage.setChecked(selected);
        // Glide ties the request to the view, so a later load into the same recycled view replaces
        // this one. centerCrop fills the view's bounds without distortion.
        Glide.with(holder.checkableImage)
                .load(item.getBaseUrl())
                .centerCrop()
                .into(holder.checkableImage);
        holder.checkableImage.setOnClickListener(clickListener);
    }

    @Override
    public void unbind(@NonNull PhotoGridItemHolder holder) {
        super.unbind(holder);
        // Clearing cancels any pending load and releases the image, so a recycled view does not
        // briefly show the previous photo.
        Glide.with(holder.checkableImage).clear(holder.checkableImage);
    }

    public static class PhotoGridItemHolder extends EpoxyHolder {
        private CheckableImageView checkableImage;

        @Override
        protected void bindView(View view) {
            // The layout's root is cast directly rather than searched for a child, so the cell
            // layout's root must itself be a CheckableImageView.
            checkableImage = (CheckableImageView) view;
        }
    }
}
