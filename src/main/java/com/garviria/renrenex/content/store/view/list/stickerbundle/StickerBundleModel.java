/*
 * Describes one sticker-bundle row for an Epoxy list, set through chainable setters for bundle
 * data, a model-aware click listener, a resource manager and a source label. Each setter calls
 * onMutation first. addTo registers the model with debug validation, and the bind hooks check that
 * its state has not changed since. equals and hashCode compare the bundle data by value and the
 * other three only by presence, while getBundleUIModel2 exposes the bundle data field.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.garviria.renrenex.image.elrodor.ResourcerManager;

import app.store.BundleUiModel;

public class StickerBundleModel extends StickerBundleItemModel
    implements GeneratedModel<StickerBundleItemHolder> {

  @Override
  public void handlePostBind(StickerBundleItemHolder holder, int position) {
    // Fires after binding, so a setter called during bind fails here with the row's position in
    // the message.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, StickerBundleItemHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public void unbind(StickerBundleItemHolder holder) {
    super.unbind(holder);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, StickerBundleItemHolder holder) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, StickerBundleItemHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public String toString() {
    return "StickerBundleViewModel_{"
        + "bundleUIModel=" + bundleUIModel
        + ", listener=" + getClickListener()
        + ", resourcerManager=" + resourcerManager
        + ", source=" + getLabel()
        + "}"
        + super.toString();
  }

  @Override
  public int hashCode() {
    // Starts from the base class's hash. Each zero step below still multiplies the running value
    // by 31, so a base hash of 1 reaches 31^4 = 923521 before the bundle data is mixed in.
    int _result = super.hashCode();
    // Four constant slots that always contribute zero.
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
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
    // instanceof lets subclasses through, and super.equals compares the base-class state before
    // this class's fields.
    if (!(o instanceof StickerBundleModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    StickerBundleModel that = (StickerBundleModel) o;
    if (bundleUIModel != null ? !bundleUIModel.equals(that.bundleUIModel) : that.bundleUIModel != null) return false;
    if ((getClickListener() == null) != (that.getClickListener() == null)) {
      return false;
    }
    if ((resourcerManager == null) != (that.resourcerManager == null)) {
      return false;
    }
    // Only whether a label is set counts, so rows with sources "a" and "b" are equal if everything
    // else matches.
    if ((getLabel() == null) != (that.getLabel() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public StickerBundleModel id(long id) {
    super.id(id);
    return this;
  }

  public StickerBundleModel key(CharSequence key) {
    super.id(key);
    return this;
  }

  public StickerBundleModel setBundleUIModel(BundleUiModel bundleUIModel) {
    onMutation();
    this.bundleUIModel = bundleUIModel;
    return this;
  }

  public StickerBundleModel setListener(
      OnModelClickListener<StickerBundleModel, StickerBundleItemHolder> listener) {
    onMutation();
    // A null listener clears the base listener. Otherwise the listener is wrapped, typed with this
    // model and StickerBundleItemHolder, before being stored.
    if (listener == null) {
      super.setClickListener(null);
    } else {
      super.setClickListener(
          new WrappedEpoxyModelClickListener<StickerBundleModel, StickerBundleItemHolder>(listener));
    }
    return this;
  }

  public StickerBundleModel setResourcerManager(ResourcerManager resourcerManager) {
    onMutation();
    this.resourcerManager = resourcerManager;
    return this;
  }

  public StickerBundleModel setSource(String source) {
    onMutation();
    // The source is held in the base class label, and getSource returns the same value.
    super.setLabel(source);
    return this;
  }

  public String getSource() {
    return super.getLabel();
  }

  /**
   * Returns the bundle data field exactly as the last setBundleUIModel call left it.
   */
  public BundleUiModel getBundleUIModel2() {
    return bundleUIModel;
  }
}
