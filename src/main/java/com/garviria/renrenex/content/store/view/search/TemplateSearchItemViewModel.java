/*
 * Describes a template search row built on SearchTermModel and bound into a SearchTermViewHolder:
 * two strings, term and type, plus a clear callback taking one argument and a submit callback
 * taking two strings. The setters write base fields under other names: setSearchTerm writes type,
 * setSearchFrom writes term, setOnClickListener2 writes the clear listener and setOnSearchListener
 * writes the submit listener. Each setter calls onMutation first, addTo records the state when the
 * model is added, and the pre- and post-bind hooks reject later changes by comparing hashCode.
 */
package com.garviria.renrenex.content.store.view.search;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class TemplateSearchItemViewModel extends SearchTermModel implements GeneratedModel<SearchTermViewHolder> {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TemplateSearchItemViewModel)) return false;
        if (!super.equals(o)) return false;

        TemplateSearchItemViewModel that = (TemplateSearchItemViewModel) o;

        // Term and type are compared by value, and null only matches null.
        if (getTerm() != null ? !getTerm().equals(that.getTerm()) : that.getTerm() != null)
            return false;
        if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null)
            return false;
        // Both callbacks count only by presence, so swapping one non-null lambda for another keeps
        // the models equal; only a switch between null and non-null makes them differ.
        if ((getClearListener() == null) != (that.getClearListener() == null)) return false;
        return (getSubmitListener() == null) == (that.getSubmitListener() == null);

    }

    @Override
    public void addTo(EpoxyController modelCache) {
        super.addTo(modelCache);
        addWithDebugValidation(modelCache);
    }

    @Override
    public void unbind(SearchTermViewHolder searchTermViewHolder) {
        super.unbind(searchTermViewHolder);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        // The order matches equals: term, type, then 1 or 0 for whether each callback is set.
        result = 31 * result + (getTerm() != null ? getTerm().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getClearListener() != null ? 1 : 0);
        result = 31 * result + (getSubmitListener() != null ? 1 : 0);
        return result;
    }

    /**
     * Sets the clear listener, a Function1 that receives a SearchTermModel.
     */
    public TemplateSearchItemViewModel setOnClickListener2(Function1<? super SearchTermModel, Unit> onClickListener) {
        onMutation();
        super.setClearListener(onClickListener);
        return this;
    }

    @Override
    public void handlePostBind(SearchTermViewHolder searchTermViewHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Throws if hashCode differs from the value recorded in addTo, which catches a setter called
     * after the model was added.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder epoxyModel, SearchTermViewHolder searchTermViewHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public TemplateSearchItemViewModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * The key becomes the Epoxy id, so equal keys give equal ids.
     */
    public TemplateSearchItemViewModel setKey(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SearchTermViewHolder searchTermViewHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, searchTermViewHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, SearchTermViewHolder searchTermViewHolder) {
        super.onVisibilityStateChanged(visibilityState, searchTermViewHolder);
    }

    /**
     * Writes type, so toString prints this value after searchFrom=.
     */
    public TemplateSearchItemViewModel setSearchTerm(String searchTerm) {
        onMutation();
        super.setType(searchTerm);
        return this;
    }

    /**
     * Writes term, which toString prints after searchTerm=.
     */
    public TemplateSearchItemViewModel setSearchFrom(String searchFrom) {
        onMutation();
        super.setTerm(searchFrom);
        return this;
    }

    /**
     * Sets the submit listener, a Function2 that takes two strings.
     */
    public TemplateSearchItemViewModel setOnSearchListener(Function2<? super String, ? super String, Unit> onSearchListener) {
        onMutation();
        super.setSubmitListener(onSearchListener);
        return this;
    }

    @Override
    public String toString() {
        return "TemplateSearchItemViewModel_{" +
                "searchTerm=" + getTerm() +
                ", searchFrom=" + getType() +
                "}" + super.toString();
    }
}
