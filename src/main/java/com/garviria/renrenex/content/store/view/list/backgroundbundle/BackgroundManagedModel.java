/*
 * Describes one selectable background-bundle row. Setters store the bundle data, a selection
 * listener, a resource manager and two flags, builtIn and selected, which live in the base class
 * as selectionDisabled and bundleSelected. Every setter calls onMutation before writing. addTo
 * registers the model with debug validation, and the two bind hooks then check that nothing
 * changed from the add through the end of binding. equals and hashCode compare the bundle data and
 * both flags by value, but the listener and resource manager only by whether they are set.
 */
package com.garviria.renrenex.content.store.view.list.backgroundbundle;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.garviria.renrenex.content.store.view.list.myitembundle.BundleSelectionListener;
import com.garviria.renrenex.image.elrodor.ResourcerManager;

import app.store.BundleUiModel;

public class BackgroundManagedModel extends SelectableBundleModel
    implements GeneratedModel<SelectableBundleHolder> {

  @Override
  public void handlePostBind(SelectableBundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, SelectableBundleHolder holder, int position) {
    // Runs before binding and catches a change made between addTo and the bind call.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public void unbind(SelectableBundleHolder holder) {
    super.unbind(holder);
  }

  @Override
  public void onVisibilityChanged(
      float percentVisibleHeight,
      float percentVisibleWidth,
      int visibleHeight,
      int visibleWidth,
      SelectableBundleHolder holder) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, SelectableBundleHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public String toString() {
    return "BackgroundManagedViewModel_{"
        + "bundleUIModel="
        + bundleUIModel
        + ", listener="
        + getSelectionListener()
        + ", resourcerManager="
        + resourcerManager
        + ", builtIn="
        + getSelectionDisabled()
        + ", selected="
        + getBundleSelected()
        + "}"
        + super.toString();
  }

  @Override
  public int hashCode() {
    int _result = super.hashCode();
    // Four constant slots that always contribute zero.
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    _result = 31 * _result + (bundleUIModel != null ? bundleUIModel.hashCode() : 0);
    // The listener and the resource manager add only 1 when set and 0 when null, so which instance
    // is set never moves the hash.
    _result = 31 * _result + (getSelectionListener() != null ? 1 : 0);
    _result = 31 * _result + (resourcerManager != null ? 1 : 0);
    // The flags feed their truth value in directly. With everything else equal, a selected row's
    // last step adds 1 instead of 0.
    _result = 31 * _result + (getSelectionDisabled() ? 1 : 0);
    _result = 31 * _result + (getBundleSelected() ? 1 : 0);
    return _result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof BackgroundManagedModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    BackgroundManagedModel that = (BackgroundManagedModel) o;
    if (bundleUIModel != null
        ? !bundleUIModel.equals(that.bundleUIModel)
        : that.bundleUIModel != null) return false;
    if ((getSelectionListener() == null) != (that.getSelectionListener() == null)) {
      return false;
    }
    if ((resourcerManager == null) != (that.resourcerManager == null)) {
      return false;
    }
    // Unlike the listener check above, both flags are compared by value, so a row whose selection
    // or built-in state changes no longer equals its earlier model.
    if (getSelectionDisabled() != that.getSelectionDisabled()) {
      return false;
    }
    if (getBundleSelected() != that.getBundleSelected()) {
      return false;
    }
    return true;
  }

  @Override
  public BackgroundManagedModel id(long id) {
    super.id(id);
    return this;
  }

  public BackgroundManagedModel key(CharSequence key) {
    super.id(key);
    return this;
  }

  /**
   * builtIn has no field of its own. It is stored as the base class's selectionDisabled flag,
   * which toString prints under the name builtIn.
   */
  public BackgroundManagedModel setBuiltIn(boolean builtIn) {
    onMutation();
    super.setSelectionDisabled(builtIn);
    return this;
  }

  public BackgroundManagedModel setBundleUIModel(BundleUiModel bundleUIModel) {
    onMutation();
    this.bundleUIModel = bundleUIModel;
    return this;
  }

  public BackgroundManagedModel setListener(BundleSelectionListener listener) {
    onMutation();
    // The selection listener is stored as given, with no wrapping and no null branch.
    super.setSelectionListener(listener);
    return this;
  }

  public BackgroundManagedModel setResourcerManager(ResourcerManager resourcerManager) {
    onMutation();
    this.resourcerManager = resourcerManager;
    return this;
  }

  public BackgroundManagedModel setSelected(boolean selected) {
    onMutation();
    // Stored as the base class's bundleSelected flag, which equals, hashCode and toString read
    // back through getBundleSelected.
    super.setBundleSelected(selected);
    return this;
  }
}
