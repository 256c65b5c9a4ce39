/*
 * Epoxy model for a list of related template categories. Its setters write the category list and
 * the selection callback into the superclass after onMutation, and addTo plus the bind hooks check
 * the model is not changed once added. equals and hashCode compare the list by value and the
 * callback only by whether one is set, so a new callback alone does not count as a change.
 */
package com.garviria.renrenex.content.store.view.search.template;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.garviria.renrenex.api.model.TemplateCategory;

public class RelatedCategoryListModel extends CategoryListEpoxyModel implements GeneratedModel<CategoryListViewHolder> {

  public RelatedCategoryListModel setCategoryList(List<TemplateCategory> categoryList) {
    onMutation();
    super.setCategories(categoryList);
    return this;
  }

  public RelatedCategoryListModel setOnCategoryClick(Function1<? super TemplateCategory, Unit> onCategoryClick) {
    onMutation();
    super.setOnCategorySelected(onCategoryClick);
    return this;
  }

  @Override
  public void handlePostBind(CategoryListViewHolder object, int position) {validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder boundObservableHolder, CategoryListViewHolder object, int position) {validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public RelatedCategoryListModel id(long id) {
    super.id(id);
    return this;
  }

  public RelatedCategoryListModel setModelId(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RelatedCategoryListModel)) return false;
    if (!super.equals(o)) return false;
    RelatedCategoryListModel that = (RelatedCategoryListModel) o;
    // List.equals matches element by element in order, so two distinct lists holding equal
    // categories in the same order are equal; null equals only null.
    if (getCategories() != null ? !getCategories().equals(that.getCategories()) : that.getCategories() != null) return false;
    // Callback presence only, so swapping one lambda for another keeps the models equal.
    if((getOnCategorySelected() == null) != (that.getOnCategorySelected() == null)) return false;

    return true;
  }

  @Override
  public void addTo(EpoxyController controller) {super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void onVisibilityChanged(float previouslyVisibleDuration, float totalDuration, int viewWidth, int viewHeight,
      CategoryListViewHolder holder) {
    super.onVisibilityChanged(previouslyVisibleDuration, totalDuration, viewWidth, viewHeight, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, CategoryListViewHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public void unbind(CategoryListViewHolder holder) {
    super.unbind(holder);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // The list's hash depends on every element, so hashing costs time in proportion to the list's
    // size.
    result = 31 * result + (getCategories() != null ? getCategories().hashCode() : 0);
    // Adds 1 or 0 for the callback, in step with equals so equal models share a hash.
    result = 31 * result + (getOnCategorySelected() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints only the category list; the callback is left out.
    return "RelatedCategoryListViewModel_{"
        + "categoryList=" + getCategories()
        + "}" + super.toString();
  }
}
