package com.garviria.renrenex.editor.layoutpicker.view.grid;

import android.view.View;

import com.airbnb.epoxy.g0_2;
import com.airbnb.epoxy.k_2;
import com.airbnb.epoxy.l0_2;
import com.airbnb.epoxy.u_2;
import com.airbnb.epoxy.x_2;

/**
 * Setters call B() before writing and return this. Width and height are stored as given, with no
 * range check.
 */
public class VerticalFreeStyleGridModel extends VerticalFreeStyleGridBaseModel implements x_2<View> {

    /**
     * Both a and c only pass a fixed message and the position to I.
     */
    @Override
    public void a(View view, int adapterPosition) {
        I("The model was changed during the bind call.", adapterPosition);
    }

    @Override
    public void c(u_2 holder, View object, int position) {
        I("The model was changed between being added to the controller and being bound.", position);
    }

    public VerticalFreeStyleGridModel setHeight(int height) {
        B();
        this.height = height;
        return this;
    }

    @Override
    public VerticalFreeStyleGridModel v(long id) {
        super.v(id);
        return this;
    }

    /**
     * Null clears the listener. Otherwise each call wraps it in a new l0_2, which is why equals
     * and hashCode only check whether one is set.
     */
    public VerticalFreeStyleGridModel setClickListener(g0_2<VerticalFreeStyleGridModel, View> listener) {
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

    public VerticalFreeStyleGridModel setSelected(boolean selected) {
        B();
        this.selected = selected;
        return this;
    }

    @Override
    public void H(View object) {
        super.H(object);
    }

    public VerticalFreeStyleGridModel setWidth(int width) {
        B();
        this.width = width;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof VerticalFreeStyleGridModel)) return false;
        if (!super.equals(o)) return false;
        VerticalFreeStyleGridModel that = (VerticalFreeStyleGridModel) o;
        // The listener counts only as set or unset, so two different listeners still compare
        // equal.
        if ((clickListener == null) != (that.clickListener == null)) return false;
        if (selected != that.selected) return false;
        if (width != that.width) return false;
        return height == that.height;
    }

    @Override
    public void f(k_2 holder) {
        super.f(holder);
        g(holder);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, with the listener reduced to 1 or 0. The four + 0
        // steps still scale the result by 31 each.
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (clickListener != null ? 1 : 0);
        result = 31 * result + (selected ? 1 : 0);
        // Width and height go in as raw ints. With width 3 and height 4 the last two steps give 31
        // * (31 * r + 3) + 4.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "VerticalFreeStyleGridModel_{" +
                "listener=" + clickListener +
                ", selected=" + selected +
                ", width=" + width +
                ", height=" + height +
                "}" + super.toString();
    }
}
