/*
 * Describes one background-bundle row for an Epoxy list, filled by chainable setters for the
 * bundle data, a click listener, a resource manager and a source label. Each setter calls
 * onMutation before it writes. After addTo registers the model with debug validation, the pre- and
 * post-bind hooks check that its state has not changed since it was added. equals and hashCode
 * compare the bundle data by value, but the listener, resource manager and label only by whether
 * they are set.
 */
package com.garviria.renrenex.content.store.view.list.backgroundbundle;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.garviria.renrenex.image.elrodor.ResourcerManager;

import app.store.BundleUiModel;

public class BackgroundBundleItem extends BundleModelBase implements GeneratedModel<BundleHolder> {

  @Override
  public void handlePostBind(BundleHolder holder, int position) {
    // Runs after binding, so a setter called from inside the bind path is reported here with this
    // message and the row's position.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, BundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public void unbind(BundleHolder holder) {
    super.unbind(holder);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, BundleHolder holder) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, BundleHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public String toString() {
    return "BackgroundBundleEpoxyViewModel_{"
        + "bundleUIModel=" + bundleUIModel
        + ", listener=" + getClickListener()
        + ", resourcerManager=" + resourcerManager
        + ", source=" + getLabel()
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
    // Only this field adds its own hash. The three steps after it add 1 when their value is set
    // and 0 when it is null, so two rows with equal bundle data and different non-null listeners
    // get the same hash.
    _result = 31 * _result + (bundleUIModel != null ? bundleUIModel.hashCode() : 0);
    _result = 31 * _result + (getClickListener() != null ? 1 : 0);
    _result = 31 * _result + (resourcerManager != null ? 1 : 0);
    _result = 31 * _result + (getLabel() != null ? 1 : 0);
    return _result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof also admits subclasses, and super.equals compares the base-class state before the
    // fields of this class.
    if (!(o instanceof BackgroundBundleItem)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    BackgroundBundleItem that = (BackgroundBundleItem) o;
    // Null-safe value comparison: the two are equal when both are null or when
    // bundleUIModel.equals says so.
    if (bundleUIModel != null ? !bundleUIModel.equals(that.bundleUIModel) : that.bundleUIModel != null) return false;
    // Here and in the checks below, only presence is compared, matching hashCode. Replacing one
    // listener, resource manager or label with another non-null one leaves the models equal.
    if ((getClickListener() == null) != (that.getClickListener() == null)) {
      return false;
    }
    if ((resourcerManager == null) != (that.resourcerManager == null)) {
      return false;
    }
    if ((getLabel() == null) != (that.getLabel() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public BackgroundBundleItem id(long id) {
    super.id(id);
    return this;
  }

  public BackgroundBundleItem key(CharSequence key) {
    super.id(key);
    return this;
  }

  public BackgroundBundleItem setBundleUIModel(BundleUiModel bundleUIModel) {
    // Runs before each write so that a change made after the model was added to a controller can
    // be caught; every setter here keeps this order.
    onMutation();
    this.bundleUIModel = bundleUIModel;
    return this;
  }

  public BackgroundBundleItem setListener(OnModelClickListener<BackgroundBundleItem, BundleHolder> listener) {
    onMutation();
    // A null listener clears the base click listener. Any other listener is wrapped with this
    // model's type and BundleHolder before it is stored.
    if (listener == null) {
      super.setClickListener(null);
    } else {
      super.setClickListener(new WrappedEpoxyModelClickListener<BackgroundBundleItem, BundleHolder>(listener));
    }
    return this;
  }

  public BackgroundBundleItem setResourcerManager(ResourcerManager resourcerManager) {
    onMutation();
    this.resourcerManager = resourcerManager;
    return this;
  }

  public BackgroundBundleItem setSource(String source) {
    onMutation();
    // The source string is kept in the base class label, which getSource reads back and toString
    // prints as source.
    super.setLabel(source);
    return this;
  }

  public String getSource() {
    return super.getLabel();
  }
}
