/*
 * Binds a bottom-sheet layout that holds a list and a text label, exposing its RecyclerView and
 * TextView as fields. The single inflate overload takes a parent argument and passes the inflated
 * root to bind. bind looks up both children and throws if either is missing.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.google_beta.R;

public final class OutputOptionBottomSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView saveAsText;

  private OutputOptionBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView saveAsText) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.saveAsText = saveAsText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload. parent may be null only when attachToParent is false, since
   * addView is called on it otherwise.
   */
  @NonNull
  public static OutputOptionBottomSheetBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated with attach false, so the returned view is the sheet root itself, with layout
    // params taken from parent when one is given.
    final View root = inflater.inflate(R.layout.output_option_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutputOptionBottomSheetBinding bind(@NonNull final View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.recycler_view;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.save_as_text;
      final TextView saveAsText = ViewBindings.findChildViewById(rootView, id);
      if (saveAsText == null) {
        break missingId;
      }

      // Both lookups succeeded; the cast to ConstraintLayout throws ClassCastException for any
      // other root type.
      return new OutputOptionBottomSheetBinding((ConstraintLayout) rootView, recyclerView, saveAsText);
    }
    // id holds whichever of the two IDs failed; for example, a missing save_as_text puts that
    // resource name in the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
