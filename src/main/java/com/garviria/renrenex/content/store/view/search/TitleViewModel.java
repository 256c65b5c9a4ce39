/*
 * Describes a search section header bound into a SearchSectionHeaderViewHolder: a title kept in
 * text, two flags and an optional click listener. setTitle writes text, setSeeAllVisible writes
 * showClear and setLightTextColor writes selected, each behind onMutation, so the model cannot
 * change once it is added. equals and hashCode cover the title, both flags and whether a listener
 * is set. The bind hooks compare the hash against the value taken in addTo.
 */
package com.garviria.renrenex.content.store.view.search;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

public class TitleViewModel extends SearchClearableTextModelBase implements GeneratedModel<SearchSectionHeaderViewHolder> {

    @Override
    public void handlePostBind(SearchSectionHeaderViewHolder searchSectionHeaderViewHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Throws if any setter changed the hash after addTo recorded it.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder epoxyModel, SearchSectionHeaderViewHolder searchSectionHeaderViewHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TitleViewModel)) return false;
        if (!super.equals(o)) return false;

        TitleViewModel that = (TitleViewModel) o;

        if (getText() != null ? !getText().equals(that.getText()) : that.getText() != null)
            return false;
        // Both flags are compared by value, so toggling see-all or light text makes the header
        // count as changed.
        if (isShowClear() != that.isShowClear()) return false;
        if (isSelected() != that.isSelected()) return false;
        // The listener counts only by presence, so replacing one non-null listener with another
        // keeps the headers equal.
        return (getClickListener() == null) == (that.getClickListener() == null);
    }

    @Override
    public void addTo(EpoxyController modelCache) {
        super.addTo(modelCache);
        addWithDebugValidation(modelCache);
    }

    @Override
    public TitleViewModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * The key is used as the Epoxy id through the CharSequence overload.
     */
    public TitleViewModel setKey(CharSequence key) {
        super.id(key);
        return this;
    }

    /**
     * The light text option is stored in the base selected flag, and toString reports it as
     * lightTextColor.
     */
    public TitleViewModel setLightTextColor(boolean selected) {
        onMutation();
        super.setSelected(selected);
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (getText() != null ? getText().hashCode() : 0);
        // Each flag adds 1 or 0 before the next multiply. With everything else the same, showClear
        // true instead of false raises the final hash by 961, because its 1 is multiplied by 31
        // twice more.
        result = 31 * result + (isShowClear() ? 1 : 0);
        result = 31 * result + (isSelected() ? 1 : 0);
        result = 31 * result + (getClickListener() != null ? 1 : 0);
        return result;
    }

    /**
     * A non-null listener is wrapped in WrappedEpoxyModelClickListener so the callback is typed to
     * TitleViewModel and its holder; null clears the stored listener.
     */
    public TitleViewModel setListener(OnModelClickListener<TitleViewModel, SearchSectionHeaderViewHolder> clickListener) {
        onMutation();
        if (clickListener == null) {
            super.setClickListener(null);
        } else {
            super.setClickListener(new WrappedEpoxyModelClickListener<>(clickListener));
        }
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SearchSectionHeaderViewHolder searchSectionHeaderViewHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, searchSectionHeaderViewHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, SearchSectionHeaderViewHolder searchSectionHeaderViewHolder) {
        super.onVisibilityStateChanged(visibilityState, searchSectionHeaderViewHolder);
    }

    /**
     * Stored as showClear; toString prints it after seeAllVisible=.
     */
    public TitleViewModel setSeeAllVisible(boolean showClear) {
        onMutation();
        super.setShowClear(showClear);
        return this;
    }

    /**
     * Writes the base text field, which equals and hashCode compare by value.
     */
    public TitleViewModel setTitle(String text) {
        onMutation();
        super.setText(text);
        return this;
    }

    @Override
    public void unbind(SearchSectionHeaderViewHolder searchSectionHeaderViewHolder) {
        super.unbind(searchSectionHeaderViewHolder);
    }

    @Override
    public String toString() {
        return "TitleViewModel_{" +
                "title=" + getText() +
                ", seeAllVisible=" + isShowClear() +
                ", lightTextColor=" + isSelected() +
                ", listener=" + getClickListener() +
                "}" + super.toString();
    }
}
