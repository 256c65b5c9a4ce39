/*
 * Adds a chained click-listener setter and equality rules to SimpleClickModel, with no other state
 * of its own. The setter calls onMutation first, so a model that is already added rejects a new
 * listener. equals and hashCode look only at the base state and whether a listener is set, so
 * replacing one listener with another does not rebind the item.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

public class VipThumbnailViewModel extends SimpleClickModel implements GeneratedModel<SimpleClickModel.Holder> {

    @Override
    public void unbind(Holder object) {
        super.unbind(object);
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
    public VipThumbnailViewModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Wraps a non-null listener so it receives the clicked model, holder, view and position;
     * passing null clears the handler.
     */
    public VipThumbnailViewModel setClickListener(OnModelClickListener<VipThumbnailViewModel, Holder> clickListener) {
        onMutation();
        if (clickListener == null) {
            this.clickListener = null;
        } else {
            this.clickListener = new WrappedEpoxyModelClickListener<>(clickListener);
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

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof VipThumbnailViewModel)) return false;
        // The base comparison covers the id and layout, so models with different ids are never
        // equal.
        if (!super.equals(o)) return false;

        VipThumbnailViewModel that = (VipThumbnailViewModel) o;

        // Only the listener's presence is compared, never its identity.
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Called after the base addTo, so the recorded state includes a listener set before the
        // model was added.
        addWithDebugValidation(controller);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // These four steps only multiply by 31 and add no state; the listener then contributes 1
        // or 0 by null-ness, matching equals.
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The printed prefix is VipThumbnailModel_, which differs from this class's name.
        return "VipThumbnailModel_{" +
                "listener=" + clickListener +
                "}" + super.toString();
    }
}
