/*
 * Holds typed references to the views of one layout resource whose root is a FrameLayout. inflate
 * builds the view tree without attaching it, adds it to the parent only when asked, then passes
 * the root to bind. bind looks up each required child by id and builds the binding, or throws
 * naming the missing id, so it never returns a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.CheckableImageView;

import app.res.ids.AnimationEvaluator;
import app.res.ids.MenuMarker;
import common.IncludedItemBinding;

public final class CheckableItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckableImageView checkableImage;

  @NonNull
  public final IncludedItemBinding includedBinding;

  private CheckableItemBinding(@NonNull FrameLayout rootView,
      @NonNull CheckableImageView checkableImage, @NonNull IncludedItemBinding includedBinding) {
    this.rootView = rootView;
    this.checkableImage = checkableImage;
    this.includedBinding = includedBinding;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the root by hand means the inflater still
    // applies the parent's layout params, while bind always receives the layout root rather than
    // the parent.
    View root = inflater.inflate(MenuMarker.checkableItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckableItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends every failed lookup to one error path. id is assigned before each
    // lookup, so after a break it holds the id that was not found.
    missingId: {
      id = AnimationEvaluator.checkableImage;
      CheckableImageView checkableImage = ViewBindings.findChildViewById(rootView, id);
      if (checkableImage == null) {
        break missingId;
      }

      id = AnimationEvaluator.includedItem;
      View includedBinding = ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // The included layout is wrapped in its own binding, which runs its own child lookups.
      IncludedItemBinding binding_includedBinding = IncludedItemBinding.bind(includedBinding);

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new CheckableItemBinding((FrameLayout) rootView, checkableImage,
          binding_includedBinding);
    }
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
