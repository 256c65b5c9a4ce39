package com.garviria.renrenex.editor.layoutpicker.view.grid;

import android.view.View;

import com.airbnb.epoxy.g0_2;
import com.airbnb.epoxy.k_2;
import com.airbnb.epoxy.l0_2;
import com.airbnb.epoxy.u_2;
import com.airbnb.epoxy.x_2;
import com.garviria.renrenex.model.collage.CollageGridModel;

/**
 * Setters call B() before writing and return this. The border color, grid, width and height are
 * stored without checks.
 */
public class VerticalGridModel extends VerticalGridBaseModel implements x_2<View> {

    public VerticalGridModel setBorderColor(int borderColor) {
        B();
        this.borderColor = borderColor;
        return this;
    }

    public VerticalGridModel setGrid(CollageGridModel grid) {
        B();
        this.grid = grid;
        return this;
    }

    @Override
    public void a(View view, int adapterPosition) {
        I("The model was changed during the bind call.", adapterPosition);
    }

    @Override
    public void c(u_2 holder, View object, int position) {
        I("The model was changed between being added to the controller and being bound.", position);
    }

    public VerticalGridModel setHeight(int height) {
        B();
        this.height = height;
        return this;
    }

    @Override
    public VerticalGridModel v(long id) {
        super.v(id);
        return this;
    }

    /**
     * Null clears the listener. Otherwise a new l0_2 wraps it on each call, so only its presence
     * counts in equals and hashCode.
     */
    public VerticalGridModel setClickListener(g0_2<VerticalGridModel, View> listener) {
        B();
        if (listener == null) {
            this.clickListener = null;
        } else {
            this.clickListener = new l0_2<>(listener);
        }
        return this;
    }

    @Override
    public void E(float percentVisibleHeight, float percentVisibleWidth, int totalHeightVisible, int totalWidthVisible, View object) {
        super.E(percentVisibleHeight, percentVisibleWidth, totalHeightVisible, totalWidthVisible, object);
    }

    @Override
    public void F(int state, View object) {
        super.F(state, object);
    }

    public VerticalGridModel setSelected(boolean selected) {
        B();
        this.selected = selected;
        return this;
    }

    @Override
    public void H(View object) {
        super.H(object);
    }

    public VerticalGridModel setWidth(int width) {
        B();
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
        // The grid is the only field compared by value, and a null grid equals only another null
        // grid.
        if (grid != null ? !grid.equals(that.grid) : that.grid != null) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        // Two models with different non-null listeners still compare equal.
        return (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public void f(k_2 holder) {
        super.f(holder);
        g(holder);
    }

    @Override
    public int hashCode() {
        // The fields and their order match equals, with the listener hashed as 1 or 0, so equal
        // models hash alike.
        int result = super.hashCode();
        // These steps add nothing, but each multiplies by 31. Removing them changes the hash
        // values, not equality.
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + borderColor;
        result = 31 * result + (grid != null ? grid.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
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
