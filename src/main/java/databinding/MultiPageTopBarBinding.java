/*
 * Binds the multi_page_top_bar layout, a left image button, a title text and a text completion
 * button, to public final fields. It is used on its own through inflate or by MultiPageBinding,
 * which calls bind on its included top_bar view. bind checks the three children in order and
 * throws naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the multi_page_top_bar layout.
 */
public final class MultiPageTopBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnLeft;

  @NonNull
  public final TextView txtTitle;

  /**
   * A TextView despite the button name, so a caller sets its label and click handling as text.
   */
  @NonNull
  public final TextView btnComplete;

  private MultiPageTopBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnLeft, @NonNull TextView txtTitle, @NonNull TextView btnComplete) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.txtTitle = txtTitle;
    this.btnComplete = btnComplete;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiPageTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiPageTopBarBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is not attached by the inflater; the explicit addView handles that, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.multi_page_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiPageTopBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // When called from MultiPageBinding, a missing child here ends both binds, and this method's
      // message names the child id, not top_bar.
      id = R.id.btn_left;
      ImageView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }
      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }
      id = R.id.btn_complete;
      TextView btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }
      // The cast requires the top bar root to be a ConstraintLayout.
      return new MultiPageTopBarBinding((ConstraintLayout) rootView, btnLeft, txtTitle, btnComplete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
