/*
 * Epoxy list model for one TemplateCategory row: chained setters store the category, a click
 * listener and a source name through the superclass, each calling onMutation first. addTo records
 * the model's state, and the pre- and post-bind hooks check it is unchanged. equals and hashCode
 * compare the category by value but the listener and source only by presence, and Epoxy's diffing
 * uses them to decide whether a row must rebind.
 */
package com.garviria.renrenex.content.store.view.search.template;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import com.garviria.renrenex.api.model.TemplateCategory;

public class CategoryItemModel extends CategoryEpoxyModel implements GeneratedModel<CategoryViewHolder> {

  public TemplateCategory category() {
    return super.getCategory();
  }

  public CategoryItemModel setCategory(TemplateCategory category) {
    // Runs before the write so Epoxy can reject a change made after the model was added to a
    // controller.
    onMutation();
    super.assignCategory(category);
    return this;
  }

  @Override
  public void handlePostBind(CategoryViewHolder object, int position) {validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder boundObservableHolder, CategoryViewHolder object, int position) {validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CategoryItemModel)) return false;
    if (!super.equals(o)) return false;
    CategoryItemModel that = (CategoryItemModel) o;
    // The category is compared by value, and two null categories count as equal.
    if (getCategory() != null ? !getCategory().equals(that.getCategory()) : that.getCategory() != null) return false;
    // Only presence matters here, so replacing one listener with another leaves the models equal
    // and a new lambda alone does not trigger a rebind.
    if((getClickListener() == null) != (that.getClickListener() == null)) return false;
    if((getSource() == null) != (that.getSource() == null)) return false;

    return true;
  }

  @Override
  public void addTo(EpoxyController controller) {super.addTo(controller);
    // Records the state right after adding so handlePreBind and handlePostBind have a value to
    // compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public CategoryItemModel id(long id) {
    super.id(id);
    return this;
  }

  public CategoryItemModel setModelId(CharSequence id) {
    super.id(id);
    return this;
  }

  public CategoryItemModel setListener(OnModelClickListener<CategoryItemModel, CategoryViewHolder> listener) {
    onMutation();
    // Null clears the listener; otherwise it is wrapped so the callback receives this model, the
    // holder, the clicked view and the adapter position.
    if (listener == null) {
      super.setClickListener(null);
    } else {
      super.setClickListener(new WrappedEpoxyModelClickListener<>(listener));
    }
    return this;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // Only the category adds a value-based term; listener and source add 1 or 0, matching equals
    // so equal models share a hash.
    result = 31 * result + ((getCategory() != null ? getCategory().hashCode() : 0));
    result = 31 * result + (getClickListener() != null ? 1 : 0);
    result = 31 * result + (getSource() != null ? 1 : 0);
    return result;
  }

  @Override
  public void onVisibilityChanged(float previouslyVisibleDuration, float totalDuration, int viewWidth, int viewHeight, CategoryViewHolder holder) {
    super.onVisibilityChanged(previouslyVisibleDuration, totalDuration, viewWidth, viewHeight, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, CategoryViewHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  public CategoryItemModel setSourceName(String sourceName) {
    onMutation();
    super.setSource(sourceName);
    return this;
  }

  @Override
  public void unbind(CategoryViewHolder holder) {
    super.unbind(holder);
  }

  @Override
  public String toString() {
    return "CategoryItemViewModel_{"
        + "category=" + getCategory()
        + ", listener=" + getClickListener()
        + ", source=" + getSource()
        + "}" + super.toString();
  }
}
