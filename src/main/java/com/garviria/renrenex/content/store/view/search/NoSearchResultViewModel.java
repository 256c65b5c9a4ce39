/*
 * Describes the list row shown when a search finds nothing: one piece of text, set through
 * setKeyword, which Epoxy binds into a SearchNoResultHolder. Each setter calls onMutation before
 * writing, so the model can only change before it is added to a controller. addTo records the
 * model's state at that moment, and the pre- and post-bind hooks compare against that record.
 * equals and hashCode extend the base results with the text, so a different keyword makes the row
 * count as changed.
 */
package com.garviria.renrenex.content.store.view.search;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public class NoSearchResultViewModel extends SearchNoResultTextModelBase implements GeneratedModel<SearchNoResultHolder> {

    @Override
    public void handlePostBind(SearchNoResultHolder searchNoResultHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Throws if hashCode no longer matches the value recorded in addTo, which catches a setter
     * that ran after the model was added.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder epoxyModel, SearchNoResultHolder searchNoResultHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public NoSearchResultViewModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * The key becomes the Epoxy id through the CharSequence overload of id, so rows built with the
     * same key share an id.
     */
    public NoSearchResultViewModel setKey(CharSequence key) {
        super.id(key);
        return this;
    }

    /**
     * onMutation runs before the write, so a call after the model was added is rejected instead of
     * quietly altering a staged row.
     */
    public NoSearchResultViewModel setKeyword(String text) {
        onMutation();
        super.setText(text);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SearchNoResultHolder searchNoResultHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, searchNoResultHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, SearchNoResultHolder searchNoResultHolder) {
        super.onVisibilityStateChanged(visibilityState, searchNoResultHolder);
    }

    @Override
    public void unbind(SearchNoResultHolder searchNoResultHolder) {
        super.unbind(searchNoResultHolder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoSearchResultViewModel)) return false;
        if (!super.equals(o)) return false;

        NoSearchResultViewModel that = (NoSearchResultViewModel) o;

        // The text comparison handles null: two null keywords are equal, and a null keyword never
        // equals a non-null one.
        return !(getText() != null ? !getText().equals(that.getText()) : that.getText() != null);

    }

    @Override
    public void addTo(EpoxyController modelCache) {
        super.addTo(modelCache);
        addWithDebugValidation(modelCache);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The four zero terms only scale the base hash by 31 each, so the result is base*31^5 +
        // textHash; for a base of 1 and null text that gives 28629151. Overflow wraps, which is
        // harmless for a hash.
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (getText() != null ? getText().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NoSearchResultViewModel_{" +
                "keyword=" + getText() +
                "}" + super.toString();
    }
}
