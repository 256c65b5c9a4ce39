/*
 * Extends the bundle model with chained setters that each call onMutation before writing a field,
 * so a change after the model is added to a controller is rejected. equals and hashCode decide
 * whether a rebuilt model counts as changed. The bundle and checked flag are compared by value.
 * The click listener, resource manager and internet status are compared only by whether they are
 * null, so swapping one non-null instance for another does not count as a change. Pre-bind and
 * post-bind hooks check that the state has not changed since the model was added.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background;

import androidx.lifecycle.LiveData;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.garviria.renrenex.image.elrodor.ResourcerManager;

import background.BackgroundBundle;

public class BackgroundBundleViewModel extends BackgroundBundleModel implements GeneratedModel<BackgroundBundleModel.BackgroundBundleHolder> {

    @Override
    public void unbind(BackgroundBundleHolder object) {
        super.unbind(object);
    }

    public BackgroundBundleViewModel setBundle(BackgroundBundle backgroundBundle) {
        // onMutation comes before the write, so a model that is already added rejects the change
        // before the field is touched.
        onMutation();
        bundle = backgroundBundle;
        return this;
    }

    @Override
    protected BackgroundBundleHolder createNewHolder() {
        return new BackgroundBundleHolder();
    }

    @Override
    public void handlePostBind(BackgroundBundleHolder holder, int position) {
        // Compares the model's state now with the state recorded when it was added and reports the
        // given message and position on a mismatch.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, BackgroundBundleHolder holder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public BackgroundBundleViewModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * The character sequence is hashed into the model's numeric id, so the same string always
     * gives the same id.
     */
    public BackgroundBundleViewModel setStringId(CharSequence stringId) {
        super.id(stringId);
        return this;
    }

    public BackgroundBundleViewModel setInternetStatus(LiveData<Boolean> internetStatus) {
        onMutation();
        this.internetStatus = internetStatus;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BackgroundBundleViewModel)) return false;
        // The base comparison covers the id and layout, so two models with different ids are never
        // equal, even with the same bundle.
        if (!super.equals(o)) return false;

        BackgroundBundleViewModel that = (BackgroundBundleViewModel) o;

        // A null bundle equals only another null bundle; otherwise the bundle's own equals
        // decides.
        if (bundle != null ? !bundle.equals(that.bundle) : that.bundle != null) return false;
        if (checked != that.checked) return false;
        // Only null-ness counts for these three, so a new listener, manager or LiveData instance
        // alone will not rebind the item.
        if ((clickListener == null) != (that.clickListener == null)) return false;
        if ((resourcerManager == null) != (that.resourcerManager == null)) return false;
        return (internetStatus == null) == (that.internetStatus == null);
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Called after the base addTo, so the recorded state includes every setter call made
        // before the model was added.
        addWithDebugValidation(controller);
    }

    public BackgroundBundleViewModel setChecked(boolean set) {
        onMutation();
        checked = set;
        return this;
    }

    public BackgroundBundleViewModel setClickListener(OnModelClickListener<BackgroundBundleViewModel, BackgroundBundleHolder> listener) {
        onMutation();
        if (listener == null) {
            clickListener = null;
        } else {
            // The wrapper passes the clicked model, its holder, the view and the position to the
            // listener; null clears the click handler.
            clickListener = new WrappedEpoxyModelClickListener<BackgroundBundleViewModel, BackgroundBundleHolder>(listener);
        }
        return this;
    }

    @Override
    public void onVisibilityChanged(float width, float height, int totalSpanSize, int position, BackgroundBundleHolder holder) {
        super.onVisibilityChanged(width, height, totalSpanSize, position, holder);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each of these four steps only multiplies by 31 and adds no state.
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        // These terms follow equals exactly: the bundle by its own hash, the flag as 1 or 0, and
        // the three references only as 1 or 0 by null-ness.
        result = 31 * result + (bundle != null ? bundle.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        result = 31 * result + (resourcerManager != null ? 1 : 0);
        result = 31 * result + (internetStatus != null ? 1 : 0);
        return result;
    }

    @Override
    public void onVisibilityStateChanged(int position, BackgroundBundleHolder holder) {
        super.onVisibilityStateChanged(position, holder);
    }

    public BackgroundBundleViewModel setResourcerManager(ResourcerManager resourcerManager) {
        onMutation();
        this.resourcerManager = resourcerManager;
        return this;
    }

    @Override
    public String toString() {
        // The labels name the setter-side meaning of each field rather than the field names.
        return "BackgroundBundleViewModel_{" +
                "backgroundBundle=" + bundle +
                ", isChecked=" + checked +
                ", listener=" + clickListener +
                ", resourcerManager=" + resourcerManager +
                ", internetStatusLiveData=" + internetStatus +
                "}" + super.toString();
    }
}
