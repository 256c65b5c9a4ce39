/*
 * Binds the restore_bundle_item layout, a FrameLayout root holding one CardView with id
 * restoreButton, to a public final field. inflate creates the tree from that layout and passes it
 * to bind. bind returns a binding when the card is found and otherwise throws naming its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the restore_bundle_item layout.
 */
public final class PhotoAdderHintBinding implements ViewBinding {
  /**
   * FrameLayout: bind casts its argument to this class, so the root of the inflated layout must be
   * one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView restoreButton;

  private PhotoAdderHintBinding(@NonNull FrameLayout rootView, @NonNull CardView restoreButton) {
    this.rootView = rootView;
    this.restoreButton = restoreButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoAdderHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoAdderHintBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached and added below only when asked; true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.restore_bundle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoAdderHintBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The single lookup means any failure names restoreButton. A view with that id that is not a
      // CardView throws ClassCastException on assignment instead.
      id = R.id.restoreButton;
      CardView restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }
      return new PhotoAdderHintBinding((FrameLayout) rootView, restoreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
