/*
 * Binds a ConstraintLayout-rooted screen that holds a title, a content frame, a horizontal
 * progress view and a toolbar. The one-argument inflate delegates with no parent and no attaching;
 * the three-argument form inflates unattached, adds to the parent on request, then calls bind.
 * bind resolves the four children in order and stops at the first missing one with a
 * NullPointerException carrying that id's resource name.
 */
package app.binding.progress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.dialog.HorizontalProgressDialog;
import com.garviria.widget.view.CustomFontToolbar;

import account.AccountViewIds;
import account.MenuDimens;

public final class ProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final HorizontalProgressDialog progressBar;

  @NonNull
  public final CustomFontToolbar toolbar;

  private ProgressBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull FrameLayout contentFrame, @NonNull HorizontalProgressDialog progressBar,
      @NonNull CustomFontToolbar toolbar) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.contentFrame = contentFrame;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, inflation applies no parent layout params to the root, and passing false
    // keeps addView from being called on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(MenuDimens.progressLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = AccountViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = AccountViewIds.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = AccountViewIds.progressBar;
      HorizontalProgressDialog progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = AccountViewIds.toolbar;
      CustomFontToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast, not looked up, so it must be a ConstraintLayout or a ClassCastException
      // is thrown.
      return new ProgressBinding((ConstraintLayout) rootView, titleText, contentFrame, progressBar,
          toolbar);
    }
    // Reached only through a break, with id left at the lookup that returned null; for example, a
    // layout without the toolbar gets here after the first three lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
