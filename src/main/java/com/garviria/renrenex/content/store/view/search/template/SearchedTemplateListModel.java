/*
 * Epoxy model for a list of searched templates (TemplateUiModel). Its setters cover the templates,
 * click and long-click callbacks and a ResourcerManager image loader, each calling onMutation
 * before writing through the superclass. Going by the code, setCategoryList fills the templates,
 * setOnImageClick sets the long-click callback and setElroDor sets the image loader. addTo and the
 * bind hooks check the model's hash stays the same from being added through binding; equals and
 * hashCode compare templates by value and the other three only by presence.
 */
package com.garviria.renrenex.content.store.view.search.template;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import app.templates.TemplateUiModel;
import com.garviria.renrenex.image.elrodor.ResourcerManager;
import template.select.TemplateClickEvent;

public class SearchedTemplateListModel extends TemplateSearchController implements GeneratedModel<TemplateSearchHolder> {

  public SearchedTemplateListModel setCategoryList(List<TemplateUiModel> categoryList) {
    onMutation();
    // The list reaches the superclass as its templates, which equals, hashCode and toString then
    // read.
    super.setTemplates(categoryList);
    return this;
  }

  public SearchedTemplateListModel setOnCategoryClick(@NotNull Function1<? super TemplateClickEvent, Unit> onCategoryClick) {
    onMutation();
    super.setOnTemplateClick(onCategoryClick);
    return this;
  }

  @Override
  public void handlePostBind(TemplateSearchHolder object, int position) {validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder boundObservableHolder, TemplateSearchHolder object, int position) {validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public SearchedTemplateListModel id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SearchedTemplateListModel)) return false;
    if (!super.equals(o)) return false;
    SearchedTemplateListModel that = (SearchedTemplateListModel) o;
    // Template lists match when List.equals holds, element by element in order; null matches only
    // null.
    if (getTemplates() != null ? !getTemplates().equals(that.getTemplates()) : that.getTemplates() != null) return false;
    // Callbacks and loader count only by being set, so swapping one image loader for another keeps
    // the models equal and no rebind follows.
    if((getOnTemplateClick() == null) != (that.getOnTemplateClick() == null)) return false;
    if((getOnTemplateLongClick() == null) != (that.getOnTemplateLongClick() == null)) return false;
    if((getImageLoader() == null) != (that.getImageLoader() == null)) return false;

    return true;
  }


  @Override
  public void addTo(EpoxyController controller) {super.addTo(controller);
    // Records the hash so both bind hooks have a value to compare against.
    addWithDebugValidation(controller);
  }

  public SearchedTemplateListModel setModelId(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // Only the templates contribute by value, so a list of n items is hashed element by element.
    result = 31 * result + (getTemplates() != null ? getTemplates().hashCode() : 0);
    result = 31 * result + (getOnTemplateClick() != null ? 1 : 0);
    result = 31 * result + (getOnTemplateLongClick() != null ? 1 : 0);
    result = 31 * result + (getImageLoader() != null ? 1 : 0);
    return result;
  }

  public SearchedTemplateListModel setElroDor(ResourcerManager elroDor) {
    onMutation();
    super.setImageLoader(elroDor);
    return this;
  }

  public SearchedTemplateListModel setOnImageClick(@NotNull Function1<? super TemplateClickEvent, Unit> onImageClick) {
    onMutation();
    // Stored as the long-click callback; there is no separate image-click field.
    super.setOnTemplateLongClick(onImageClick);
    return this;
  }

  @Override
  public void onVisibilityChanged(float previouslyVisibleDuration, float totalDuration, int viewWidth, int viewHeight,
      TemplateSearchHolder holder) {
    super.onVisibilityChanged(previouslyVisibleDuration, totalDuration, viewWidth, viewHeight, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, TemplateSearchHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public void unbind(TemplateSearchHolder holder) {
    super.unbind(holder);
  }

  @Override
  public String toString() {
    // Prints the templates and the loader; the callbacks are omitted.
    return "SearchedTemplateListViewModel_{"
        + "categoryList=" + getTemplates()
        + ", elroDor=" + getImageLoader()
        + "}" + super.toString();
  }
}
