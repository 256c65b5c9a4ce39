/*
 * Describes one search term row bound into a SearchTermHolder: a term kept in the base text field,
 * a source kept in description, and an optional click listener. setSearchTerm writes text and
 * setSource writes description, and every setter calls onMutation first, so all of them must run
 * before the model is added to a controller. addTo records the state at add time, and the bind
 * hooks check that nothing has moved since, which is why equals and hashCode cover the same three
 * fields.
 */
package com.garviria.renrenex.content.store.view.search;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

public class SearchItemViewModel extends SearchTermModelBase implements GeneratedModel<SearchTermHolder> {

  @Override
  public void handlePostBind(SearchTermHolder searchTermHolder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Compares the current hashCode with the one taken in addTo and throws on a mismatch, so a
   * setter called after adding is caught before the view is filled.
   */
  @Override
  public void handlePreBind(EpoxyViewHolder epoxyModel, SearchTermHolder searchTermHolder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public SearchItemViewModel id(long id) {
    super.id(id);
    return this;
  }

  /**
   * The key is turned into the Epoxy id, so two rows with equal keys share an id.
   */
  public SearchItemViewModel setKey(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SearchItemViewModel)) return false;
    if (!super.equals(o)) return false;

    SearchItemViewModel that = (SearchItemViewModel) o;

    // Text is compared by value and a null term only equals another null term.
    if (getText() != null ? !getText().equals(that.getText()) : that.getText() != null)
      return false;
    // The listener counts only by presence. The source is compared by value, so a changed source
    // rebinds.
    if ((getClickListener() == null) != (that.getClickListener() == null)) return false;
    return getDescription() != null ? getDescription().equals(that.getDescription()) : that.getDescription() == null;
  }

  @Override
  public void addTo(EpoxyController modelCache) {
    super.addTo(modelCache);
    addWithDebugValidation(modelCache);
  }

  /**
   * A non-null listener is wrapped in WrappedEpoxyModelClickListener so the callback receives this
   * model type and its holder; null clears the stored listener. Replacing one non-null listener
   * with another leaves the row equal, so the new callback does not by itself mark the row as
   * changed.
   */
  public SearchItemViewModel setListener(OnModelClickListener<SearchItemViewModel, SearchTermHolder> clickListener) {
    onMutation();
    if (clickListener == null) {
      super.setClickListener(null);
    } else {
      super.setClickListener(new WrappedEpoxyModelClickListener<>(clickListener));
    }
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SearchTermHolder searchTermHolder) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, searchTermHolder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, SearchTermHolder searchTermHolder) {
    super.onVisibilityStateChanged(visibilityState, searchTermHolder);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (0);
    result = 31 * result + (0);
    result = 31 * result + (0);
    result = 31 * result + (0);
    // The four zero terms before this line only multiply the base hash by 31 each.
    result = 31 * result + (getText() != null ? getText().hashCode() : 0);
    // These terms match equals, so equals and hashCode need to change together when a
    // field is added.
    result = 31 * result + (getClickListener() != null ? 1 : 0);
    result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
    return result;
  }

  public SearchItemViewModel setSearchTerm(String searchTerm) {
    onMutation();
    super.setText(searchTerm);
    return this;
  }

  /**
   * Reads the same text field that setSearchTerm writes, so getSearchTerm and getText always
   * return the same value.
   */
  public String getSearchTerm() {
    return super.getText();
  }

  /**
   * Stored in the base description field; toString prints it after source=.
   */
  public SearchItemViewModel setSource(String source) {
    onMutation();
    super.setDescription(source);
    return this;
  }

  public String getSource() {
    return super.getDescription();
  }

  @Override
  public void unbind(SearchTermHolder searchTermHolder) {
    super.unbind(searchTermHolder);
  }

  @Override
  public String toString() {
    return "SearchItemViewModel_{" +
        "searchTerm=" + getText() +
        ", listener=" + getClickListener() +
        ", source=" + getDescription() +
        "}" + super.toString();
  }
}
