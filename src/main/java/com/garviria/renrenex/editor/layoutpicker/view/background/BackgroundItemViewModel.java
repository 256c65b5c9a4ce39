/*
 * Exposes BackgroundColorModel's state through chained setters whose names differ from the
 * properties they write: setBundleItem writes the color item, setChecked the selected flag,
 * setContrastColor the tint color, setResourcerManager the image loader, and setListener the click
 * listener. Every setter calls onMutation before the write, so a model that is already added
 * rejects changes. equals compares the item by equals, the flag and tint by value, and the
 * listener and loader only by null-ness. hashCode mirrors this, and the bind hooks check that
 * nothing changed after the model was added.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.garviria.renrenex.image.elrodor.ResourcerManager;

import background.BackgroundPickerItem;

public class BackgroundItemViewModel extends BackgroundColorModel implements GeneratedModel<BackgroundColorModel.Holder> {
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BackgroundItemViewModel)) return false;
        // The base comparison covers the id and layout before any field is compared.
        if (!super.equals(o)) return false;

        BackgroundItemViewModel that = (BackgroundItemViewModel) o;

        // A null item equals only another null item; otherwise the item's own equals decides.
        if (getColorItem() != null ? !getColorItem().equals(that.getColorItem()) : that.getColorItem() != null)
            return false;
        if (getSelected() != that.getSelected()) return false;
        // The tint is compared by value, so a new contrast color alone makes the item rebind.
        if (getTintColor() != that.getTintColor()) return false;
        // Only null-ness counts for the listener and loader, so replacing one non-null instance
        // with another is not a change.
        if ((getClickListener() == null) != (that.getClickListener() == null)) return false;
        return (getImageLoader() == null) == (that.getImageLoader() == null);
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Called after the base addTo, so the state recorded for the bind checks includes all
        // setter calls made before adding.
        addWithDebugValidation(controller);
    }

    @Override
    public void unbind(BackgroundColorModel.Holder object) {
        super.unbind(object);
    }

    public BackgroundItemViewModel setBundleItem(BackgroundPickerItem colorItem) {
        onMutation();
        super.setColorItem(colorItem);
        return this;
    }

    public BackgroundPickerItem getBundleItem() {
        // Returns the same object setBundleItem stored, read back through the base getter.
        return super.getColorItem();
    }

    public BackgroundItemViewModel setChecked(boolean selected) {
        onMutation();
        super.setSelected(selected);
        return this;
    }

    public BackgroundItemViewModel setContrastColor(int tintColor) {
        onMutation();
        super.setTintColor(tintColor);
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (getColorItem() != null ? getColorItem().hashCode() : 0);
        result = 31 * result + (getSelected() ? 1 : 0);
        // The tint is added as its raw int, matching the value comparison in equals.
        result = 31 * result + getTintColor();
        result = 31 * result + (getClickListener() != null ? 1 : 0);
        result = 31 * result + (getImageLoader() != null ? 1 : 0);
        return result;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void handlePostBind(Holder holder, int position) {
        // Reports this message and the position if the state now differs from the state recorded
        // when the model was added.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, Holder holder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public BackgroundItemViewModel id(long id) {
        super.id(id);
        return this;
    }

    public BackgroundItemViewModel setListener(OnModelClickListener<BackgroundItemViewModel, Holder> listener) {
        onMutation();
        if (listener == null) {
            super.setClickListener(null);
        } else {
            // The wrapper hands the clicked model, its holder, the view and the position to the
            // listener; passing null clears the click handler.
            super.setClickListener(new WrappedEpoxyModelClickListener<>(listener));
        }
        return this;
    }

    @Override
    public void onVisibilityChanged(float width, float height, int totalSpanSize, int position, Holder holder) {
        super.onVisibilityChanged(width, height, totalSpanSize, position, holder);
    }

    @Override
    public void onVisibilityStateChanged(int position, Holder holder) {
        super.onVisibilityStateChanged(position, holder);
    }

    public BackgroundItemViewModel setResourcerManager(ResourcerManager resourcerManager) {
        onMutation();
        super.setImageLoader(resourcerManager);
        return this;
    }

    @Override
    public String toString() {
        // The labels use the setter-side names, such as bundleItem and checked, rather than the
        // base property names.
        return "BackgroundItemViewModel_{" +
                "bundleItem=" + getColorItem() +
                ", checked=" + getSelected() +
                ", eyeDropperContrastColor=" + getTintColor() +
                ", listener=" + getClickListener() +
                ", resourcerManager=" + getImageLoader() +
                "}" + super.toString();
    }
}
