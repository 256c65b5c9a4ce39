/*
 * Concrete Epoxy model for the collage grid cell, filling the fields of VerticalGridBaseModel
 * through chained setters that bind later hands to GridThumbView. addTo registers the model and
 * stores its state for the pre-bind and post-bind checks. equals and hashCode read the same six
 * values, comparing the grid through CollageGridModel.equals and the listener only by presence.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid;

import android.view.View;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.garviria.renrenex.model.collage.CollageGridModel;

/**
 * Setters call onMutation() before writing and return this. The border color, grid, width and height are
 * stored without checks.
 */
public class VerticalGridModel extends VerticalGridBaseModel implements GeneratedModel<View> {

    /**
     * During bind the int goes to GridThumbView.setDebugStrokeColor, and it also takes part in
     * equals and hashCode.
     */
    public VerticalGridModel setBorderColor(int borderColor) {
        onMutation();
        this.borderColor = borderColor;
        return this;
    }

    /**
     * Only the reference is stored, so the grid is compared and hashed through CollageGridModel's
     * own equals and hashCode.
     */
    public VerticalGridModel setGrid(CollageGridModel grid) {
        onMutation();
        this.grid = grid;
        return this;
    }

    @Override
    public void handlePostBind(View view, int adapterPosition) {
        // The pre-bind and post-bind hooks differ only in their message, which tells whether the
        // change came before binding or during it.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", adapterPosition);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, View object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * Height, like width, is used both for the view's CBSize and as the grid size in bind.
     */
    public VerticalGridModel setHeight(int height) {
        onMutation();
        this.height = height;
        return this;
    }

    /**
     * Returns this type so that id can sit inside a setter chain.
     */
    @Override
    public VerticalGridModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Null clears the listener. Otherwise a new WrappedEpoxyModelClickListener wraps it on each call, so only its presence
     * counts in equals and hashCode.
     */
    public VerticalGridModel setClickListener(OnModelClickListener<VerticalGridModel, View> listener) {
        onMutation();
        if (listener == null) {
            this.clickListener = null;
        } else {
            this.clickListener = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    /**
     * Only forwards to EpoxyModel, as onVisibilityStateChanged and unbind below also do.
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
     * At bind time the flag feeds GridThumbView.setChecked.
     */
    public VerticalGridModel setSelected(boolean selected) {
        onMutation();
        this.selected = selected;
        return this;
    }

    @Override
    public void unbind(View object) {
        super.unbind(object);
    }

    public VerticalGridModel setWidth(int width) {
        onMutation();
        this.width = width;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof VerticalGridModel)) return false;
        if (!super.equals(o)) return false;
        VerticalGridModel that = (VerticalGridModel) o;
        if (selected != that.selected) return false;
        if (borderColor != that.borderColor) return false;
        // Null-safe: two null grids are equal, but a null grid and a non-null grid are not.
        if (grid != null ? !grid.equals(that.grid) : that.grid != null) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        // This is a presence check only, so any two non-null listeners match.
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public void addTo(EpoxyController holder) {
        // super.addTo places the model in the controller, then addWithDebugValidation records the
        // hash that later bind checks compare with.
        super.addTo(holder);
        addWithDebugValidation(holder);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The four constant steps only scale the super hash by 31^4 = 923521.
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (selected ? 1 : 0);
        // Colors are added as raw ints and overflowing sums wrap as Java int arithmetic does; for
        // example, 0xFF000000 adds -16777216.
        result = 31 * result + borderColor;
        result = 31 * result + (grid != null ? grid.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the same fields that equals compares, with the listener shown as its wrapper
        // object.
        return "VerticalGridModel_{" +
                "selected=" + selected +
                ", borderColor=" + borderColor +
                ", grid=" + grid +
                ", width=" + width +
                ", height=" + height +
                ", listener=" + clickListener +
                "}" + super.toString();
    }
}
