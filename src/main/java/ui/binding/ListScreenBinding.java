/*
 * Inflates or binds a list screen made of an overlay, a ConstraintLayout Group, a title, a
 * RecyclerView, a progress bar and a thumbnail. inflate builds the tree, adds it to the parent
 * only on request and then calls bind. bind looks the children up in a fixed order and fails on
 * the first one missing. It constructs the binding only when all six are present.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View overlay;

  /**
   * A Group is looked up like any other child; findChildViewById searches the subtrees of the
   * root's children, so it must sit below the root, not be the root.
   */
  @NonNull
  public final Group loadingGroup;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView thumbnail;

  private ListScreenBinding(@NonNull ConstraintLayout rootView, @NonNull View overlay,
      @NonNull Group loadingGroup, @NonNull TextView titleText, @NonNull RecyclerView itemList,
      @NonNull ProgressBar progressBar, @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.loadingGroup = loadingGroup;
    this.titleText = titleText;
    this.itemList = itemList;
    this.progressBar = progressBar;
    this.thumbnail = thumbnail;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls addView on it.
   */
  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(res.LayoutIds.listScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run from overlay through thumbnail, and the first null ends the search; with both
   * titleText and thumbnail missing, only titleText is reported.
   */
  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting its ID.
    int id;
    missingId: {
      // overlay is typed as plain View, so any view class under this ID is accepted and only its
      // absence fails.
      id = res.ViewIds.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = res.ViewIds.loadingGroup;
      Group loadingGroup = ViewBindings.findChildViewById(rootView, id);
      if (loadingGroup == null) {
        break missingId;
      }

      id = res.ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = res.ViewIds.itemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = res.ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = res.ViewIds.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a non-ConstraintLayout root raises
      // ClassCastException rather than the missing-view error.
      return new ListScreenBinding((ConstraintLayout) rootView, overlay, loadingGroup, titleText,
          itemList, progressBar, thumbnail);
    }
    // The failed ID is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
