/*
 * Epoxy model for one grid item whose state lives in the LayoutThumbnailModel superclass: a
 * LayoutOption, two CBSize values, a checked flag, a Glide RequestManager and a click listener.
 * Chained setters fill these in before addTo places the model in an EpoxyController. addTo also
 * records the model's state, and the pre-bind and post-bind hooks then check it against that
 * record. equals and hashCode read the same six values, comparing the listener and the
 * RequestManager only by whether they are set.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid;

import android.view.View;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.garviria.common.CBSize;
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption;

import org.jetbrains.annotations.NotNull;

/**
 * Every setter calls onMutation() before it writes and returns this, so setters can be chained.
 */
public class VerticalCollageSnapshotGridModel extends LayoutThumbnailModel  implements GeneratedModel<View> {

    /**
     * Stores the option through setFastModeState. equals compares it with LayoutOption.equals, and
     * toString prints it under the label collageOption.
     */
    public VerticalCollageSnapshotGridModel setCollageOption(@NotNull LayoutOption fastMode) {
        onMutation();
        super.setFastModeState(fastMode);
        return this;
    }

    /**
     * setSize writes the frame size through setFrameSize, while setFrameSize2 below writes the
     * container size, so keep the two setters apart when filling in a cell.
     */
    public VerticalCollageSnapshotGridModel setSize(@NotNull CBSize size) {
        onMutation();
        super.setFrameSize(size);
        return this;
    }

    /**
     * Both handlePostBind and handlePreBind only pass a fixed message and the position to validateStateHasNotChangedSinceAdded. The message says at which
     * stage the change was seen.
     */
    @Override

    public void handlePostBind(View view, int adapterPosition) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", adapterPosition);
    }

    @Override

    public void handlePreBind(EpoxyViewHolder holder, View object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * Overrides only to return this type, so the id can sit inside a setter chain; EpoxyModel
     * still holds the id.
     */
    @Override
    public VerticalCollageSnapshotGridModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * A null listener clears the click listener. Otherwise each call wraps the listener in a new
     * WrappedEpoxyModelClickListener, so equality cannot rely on which instance is set.
     */
    public VerticalCollageSnapshotGridModel setModelClickListener(OnModelClickListener<VerticalCollageSnapshotGridModel, View> listener) {
        onMutation();
        if (listener == null) {
            super.setClickListener(null);
        } else {
            super.setClickListener(new WrappedEpoxyModelClickListener<>(listener));
        }
        return this;
    }

    /**
     * Only forwards to the superclass, as onVisibilityStateChanged and unbind below also do.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int totalHeightVisible, int totalWidthVisible, View object) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, totalHeightVisible, totalWidthVisible, object);
    }

    @Override
    public void onVisibilityStateChanged(int state, View object) {
        super.onVisibilityStateChanged(state, object);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof VerticalCollageSnapshotGridModel)) return false;
        if (!super.equals(o)) return false;
        VerticalCollageSnapshotGridModel that = (VerticalCollageSnapshotGridModel) o;
        // Two models whose listeners are both non-null but different still pass this check.
        if ((getClickListener() == null) != (that.getClickListener() == null)) return false;
        if (getChecked() != that.getChecked()) return false;
        // Null-safe: two null sizes match, a null and a non-null size do not, and otherwise
        // CBSize.equals decides.
        if (getContainerSize() != null ? !getContainerSize().equals(that.getContainerSize()) : that.getContainerSize() != null)
            return false;
        if (getFrameSize() != null ? !getFrameSize().equals(that.getFrameSize()) : that.getFrameSize() != null)
            return false;
        if (getFastModeState() != null ? !getFastModeState().equals(that.getFastModeState()) : that.getFastModeState() != null)
            return false;
        // Like the listener, the RequestManager counts only by presence, so replacing one non-null
        // manager with another leaves the models equal.
        return (getRequestManager() == null) == (that.getRequestManager() == null);
    }

    @Override
    public void addTo(EpoxyController holder) {
        // super.addTo puts the model in the controller, then addWithDebugValidation records its
        // hash, which handlePreBind and handlePostBind later compare against; set every value
        // before this call.
        super.addTo(holder);
        addWithDebugValidation(holder);
    }

    /**
     * Stores the Glide RequestManager through setRequestManager; only whether one is set reaches
     * equals and hashCode.
     */
    public VerticalCollageSnapshotGridModel setRequestManager2(com.bumptech.glide.RequestManager requestManager) {
        onMutation();
        super.setRequestManager(requestManager);
        return this;
    }

    /**
     * Maps the selected argument onto the superclass's checked flag.
     */
    public VerticalCollageSnapshotGridModel setSelected(boolean selected) {
        onMutation();
        super.setChecked(selected);
        return this;
    }

    /**
     * Writes through setContainerSize, so this value is the one getContainerSize returns.
     */
    public VerticalCollageSnapshotGridModel setFrameSize2(@NotNull CBSize frameSize) {
        onMutation();
        super.setContainerSize(frameSize);
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each of the four constant steps only multiplies by 31, so a super hash of 1 becomes 31^4
        // = 923521 before any field is mixed in.
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        // Mixes in the same values that equals compares, with the listener and the RequestManager
        // each adding just 1 or 0.
        result = 31 * result + (getClickListener() != null ? 1 : 0);
        result = 31 * result + (getChecked() ? 1 : 0);
        result = 31 * result + (getContainerSize() != null ? getContainerSize().hashCode() : 0);
        result = 31 * result + (getFrameSize() != null ? getFrameSize().hashCode() : 0);
        result = 31 * result + (getFastModeState() != null ? getFastModeState().hashCode() : 0);
        result = 31 * result + (getRequestManager() != null ? 1 : 0);
        return result;
    }

    @Override
    public void unbind(View object) {
        super.unbind(object);
    }

    @Override
    public String toString() {
        // The labels differ from the getter names: size prints the container size, frameSize
        // prints the frame size and collageOption prints the fast mode state.
        return "VerticalCollageSnapshotGridModel_{" +
                "listener=" + getClickListener() +
                ", selected=" + getChecked() +
                ", size=" + getContainerSize() +
                ", frameSize=" + getFrameSize() +
                ", collageOption=" + getFastModeState() +
                ", requestManager=" + getRequestManager() +
                "}" + super.toString();
    }
}
