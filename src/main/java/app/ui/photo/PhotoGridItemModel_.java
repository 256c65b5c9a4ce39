package app.ui.photo;

import androidx.annotation.Nullable;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import photos.Photo;

/**
 * The model of {@link PhotoGridItemModel} that Epoxy's processor would generate: a setter for each
 * field, the holder factory, and equality over the bound values so the diff rebinds only cells
 * whose photo, shape or check state changed.
 */
public class PhotoGridItemModel_ extends PhotoGridItemModel {

    public PhotoGridItemModel_ item(Photo item) {
        onMutation();
        this.item = item;
        return this;
    }

    public PhotoGridItemModel_ aspectRatio(@Nullable Float aspectRatio) {
        onMutation();
        this.aspectRatio = aspectRatio;
        return this;
    }

    public PhotoGridItemModel_ selected(Boolean selected) {
        onMutation();
        this.selected = selected;
        return this;
    }

    /**
     * The listener hears the model, its holder, the clicked view and the adapter position.
     */
    public PhotoGridItemModel_ clickListener(
            @Nullable OnModelClickListener<PhotoGridItemModel, PhotoGridItemHolder> clickListener) {
        onMutation();
        this.clickListener = clickListener == null ? null : new WrappedEpoxyModelClickListener<>(clickListener);
        return this;
    }

    @Override
    public PhotoGridItemModel_ id(@Nullable CharSequence id) {
        super.id(id);
        return this;
    }

    @Override
    protected PhotoGridItemHolder createNewHolder() {
        return new PhotoGridItemHolder();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PhotoGridItemModel_) || !super.equals(o)) return false;
        PhotoGridItemModel_ that = (PhotoGridItemModel_) o;
        return java.util.Objects.equals(item, that.item)
                && java.util.Objects.equals(aspectRatio, that.aspectRatio)
                && java.util.Objects.equals(selected, that.selected)
                && ((clickListener == null) == (that.clickListener == null));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(super.hashCode(), item, aspectRatio, selected, clickListener == null);
    }
}
