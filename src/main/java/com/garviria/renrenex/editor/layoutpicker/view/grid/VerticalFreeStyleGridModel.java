/*
 * Concrete Epoxy model for the free-style grid cell. Its chained setters fill the fields kept in
 * VerticalFreeStyleGridBaseModel, whose bind draws them. addTo registers the model and records its
 * state, and handlePreBind and handlePostBind then check that nothing has changed since. equals
 * and hashCode cover the same four values: listener presence, the selected flag, width and height.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid;

import android.view.View;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

/**
 * Setters call onMutation() before writing and return this. Width and height are stored as given, with no
 * range check.
 */
public class VerticalFreeStyleGridModel extends VerticalFreeStyleGridBaseModel implements GeneratedModel<View> {

    /**
     * Both handlePostBind and handlePreBind only pass a fixed message and the position to validateStateHasNotChangedSinceAdded.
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
     * In the base bind, height becomes the height of the CBSize given to GridThumbView, and
     * setWidth supplies the width.
     */
    public VerticalFreeStyleGridModel setHeight(int height) {
        onMutation();
        this.height = height;
        return this;
    }

    /**
     * Returns this type only so that id can be part of a setter chain.
     */
    @Override
    public VerticalFreeStyleGridModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Null clears the listener. Otherwise each call wraps it in a new WrappedEpoxyModelClickListener, which is why equals
     * and hashCode only check whether one is set.
     */
    public VerticalFreeStyleGridModel setClickListener(OnModelClickListener<VerticalFreeStyleGridModel, View> listener) {
        onMutation();
        if (listener == null) {
            this.clickListener = null;
        } else {
            this.clickListener = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    /**
     * Forwards to EpoxyModel unchanged, as onVisibilityStateChanged and unbind below also do.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int totalHeightVisible, int totalWidthVisible, View object) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, totalHeightVisible, totalWidthVisible, object);
    }

    @Override
    public void onVisibilityStateChanged(int state, View object) {
        super.onVisibilityStateChanged(state, object);
    }

    /**
     * At bind time the flag is passed to GridThumbView.setChecked.
     */
    public VerticalFreeStyleGridModel setSelected(boolean selected) {
        onMutation();
        this.selected = selected;
        return this;
    }

    @Override
    public void unbind(View object) {
        super.unbind(object);
    }

    public VerticalFreeStyleGridModel setWidth(int width) {
        onMutation();
        this.width = width;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof VerticalFreeStyleGridModel)) return false;
        if (!super.equals(o)) return false;
        VerticalFreeStyleGridModel that = (VerticalFreeStyleGridModel) o;
        // Two different non-null listeners still pass this check.
        if ((clickListener == null) != (that.clickListener == null)) return false;
        if (selected != that.selected) return false;
        // Width and height are compared as raw ints, so a 100 by 200 cell differs from a 200 by
        // 100 cell.
        if (width != that.width) return false;
        return height == that.height;
    }

    @Override
    public void addTo(EpoxyController holder) {
        // The controller receives the model first, then addWithDebugValidation records the hash
        // that the bind hooks compare against, so every setter should run before this call.
        super.addTo(holder);
        addWithDebugValidation(holder);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The four constant steps add nothing but multiply by 31 each time, so a super hash of 2
        // is 1847042 after them.
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (clickListener != null ? 1 : 0);
        result = 31 * result + (selected ? 1 : 0);
        // With running value r, width 100 and height 200, the last two steps give (31r + 100) * 31
        // + 200.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        // The listener label prints the wrapper object stored by setClickListener, not the
        // listener that was passed in.
        return "VerticalFreeStyleGridModel_{" +
                "listener=" + clickListener +
                ", selected=" + selected +
                ", width=" + width +
                ", height=" + height +
                "}" + super.toString();
    }
}
