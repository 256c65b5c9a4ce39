/*
 * Binds the output_option layout's two required card views to fields. Both inflate overloads
 * inflate without attaching and pass the root to bind, which looks the cards up in order and
 * throws naming the first one missing, or casts the root and builds the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the output_option layout.
 */
public final class OutputOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View saveCard;

  @NonNull
  public final View saveAsCard;

  private OutputOptionBinding(@NonNull ConstraintLayout rootView, @NonNull View saveCard, @NonNull View saveAsCard) {
    this.rootView = rootView;
    this.saveCard = saveCard;
    this.saveAsCard = saveAsCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutputOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back unattached and gets no LayoutParams from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutputOptionBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied by hand after inflating so that root stays the layout's own root
    // for bind.
    View root = inflater.inflate(R.layout.output_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutputOptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.save_card;
      View saveCard = ViewBindings.findChildViewById(rootView, id);
      if (saveCard == null) {
        break missingId;
      }
      id = R.id.save_as_card;
      View saveAsCard = ViewBindings.findChildViewById(rootView, id);
      if (saveAsCard == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new OutputOptionBinding((ConstraintLayout) rootView, saveCard, saveAsCard);
    }
    // Turns the id left by the labeled block into its resource name, for example
    // package:id/save_as_card when only the second card is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
