/*
 * Each setter calls onMutation before writing, so Epoxy can reject changes to a model already
 * added to a controller. addTo records the model's state, and the pre-bind and post-bind hooks
 * compare the current hash against it. equals and hashCode cover aspect ratio, selection, photo
 * and whether a click listener is set. Epoxy's diffing uses them to decide whether a cell must be
 * rebound.
 */
package app.ui.photo;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import photos.Photo;

/**
 * Concrete photo grid model with chained setters, state validation and value equality.
 */
public class PhotoViewModel
        extends PhotoGridItemModel
        implements GeneratedModel<PhotoGridItemModel.PhotoGridItemHolder> {

    @Override
    public void unbind(PhotoGridItemModel.PhotoGridItemHolder holder) {
        super.unbind(holder);
    }

    @Override
    protected PhotoGridItemModel.PhotoGridItemHolder createNewHolder() {
        return new PhotoGridItemModel.PhotoGridItemHolder();
    }

    @Override
    public void handlePostBind(PhotoGridItemModel.PhotoGridItemHolder holder, int position) {
        // Compares the model's current hash with the one recorded when it was added, catching
        // setters called from inside bind; position goes into the error.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, PhotoGridItemModel.PhotoGridItemHolder holder,
            int position) {
        // Same check run just before binding, catching changes made after addTo but before the
        // cell is drawn.
        validateStateHasNotChangedSinceAdded(
                "The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public PhotoViewModel id(long id) {
        super.id(id);
        return this;
    }

    public PhotoViewModel id(CharSequence key) {
        super.id(key);
        return this;
    }

    /**
     * onMutation runs before the assignment, so a change to a model already added to a controller
     * is caught before it takes effect.
     */
    public PhotoViewModel item(Photo item) {
        onMutation();
        this.item = item;
        return this;
    }

    /**
     * The Epoxy listener is wrapped into a View.OnClickListener, which bind installs on the image;
     * the wrapper reports the clicked model and holder back to the listener. Passing null clears
     * the listener.
     */
    public PhotoViewModel clickListener(
            OnModelClickListener<PhotoViewModel, PhotoGridItemModel.PhotoGridItemHolder> listener) {
        onMutation();
        if (listener == null) {
            clickListener = null;
        } else {
            clickListener = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
            int visibleWidth, PhotoGridItemModel.PhotoGridItemHolder holder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, PhotoGridItemModel.PhotoGridItemHolder holder) {
        super.onVisibilityStateChanged(visibilityState, holder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only PhotoViewModel instances, including subclasses, can compare equal.
        if (!(o instanceof PhotoViewModel)) {
            return false;
        }
        // The base model properties are compared first, before any field of this class.
        if (!super.equals(o)) {
            return false;
        }
        PhotoGridItemModel that = (PhotoViewModel) o;
        Float aspectRatio = this.aspectRatio;
        if (aspectRatio != null ? !aspectRatio.equals(that.aspectRatio) : that.aspectRatio != null) {
            return false;
        }
        Boolean selected = this.selected;
        if (selected != null ? !selected.equals(that.selected) : that.selected != null) {
            return false;
        }
        // Listeners are compared only by presence. Two models with different non-null listeners
        // are equal, so swapping one listener for another does not by itself make Epoxy rebind the
        // cell.
        if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        Photo item = this.item;
        Photo otherItem = that.item;
        if (item != null ? !item.equals(otherItem) : otherItem != null) {
            return false;
        }
        return true;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the model's current hash after the base add, giving the pre-bind and post-bind
        // checks their baseline.
        addWithDebugValidation(controller);
    }

    public PhotoViewModel aspectRatio(Float aspectRatio) {
        onMutation();
        this.aspectRatio = aspectRatio;
        return this;
    }

    public PhotoViewModel selected(Boolean selected) {
        onMutation();
        this.selected = selected;
        return this;
    }

    @Override
    public int hashCode() {
        // Folds the same fields equals uses with the multiply-by-31 scheme, and the listener adds
        // only 1 or 0 so equal models still hash alike. For example, with no ratio, selection,
        // listener or item, the result is the base hash times a fixed power of 31, wrapping on
        // overflow.
        int result = super.hashCode() * 31;
        Float aspectRatio = this.aspectRatio;
        int withRatio = (((((result + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31
                + (aspectRatio != null ? aspectRatio.hashCode() : 0)) * 31;
        Boolean selected = this.selected;
        int withListener = ((withRatio + (selected != null ? selected.hashCode() : 0)) * 31
                + (clickListener != null ? 1 : 0)) * 31;
        Photo item = this.item;
        return withListener + (item != null ? item.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists this model's fields, then appends the base model's own description.
        return "PhotoViewModel_{ratio=" + aspectRatio + ", selected=" + selected + ", listener=" + clickListener
                + ", item=" + item + "}" + super.toString();
    }
}
