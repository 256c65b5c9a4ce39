/*
 * Holds typed references to the six child views of the collage detail layout under a
 * RelativeLayout root. inflate builds the tree from Layout.collageDetail, optionally attaches it,
 * and passes it to bind, which looks up each ID in a fixed order. bind either returns an instance
 * with every field filled or throws on the first missing view. All fields are final, so the
 * references are fixed at bind time.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;
import com.garviria.widget.view.cta.CBCTAShadowButton;

public final class CollageDetailBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CBCTAShadowButton actionButton;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  /**
   * Bound from the ID containerLayout. It must be a LinearLayout here, although
   * TelveRenPagerBinding reads the same ID as a ConstraintLayout.
   */
  @NonNull
  public final LinearLayout bottomLayout;

  private CollageDetailBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iconImage,
      @NonNull RecyclerView recyclerView, @NonNull CBCTAShadowButton actionButton,
      @NonNull ImageView leftImage, @NonNull ImageView rightImage,
      @NonNull LinearLayout bottomLayout) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.recyclerView = recyclerView;
    this.actionButton = actionButton;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.bottomLayout = bottomLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without attaching, so bind always receives the new layout's own root rather than parent.
    View root = inflater.inflate(Layout.collageDetail, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageDetailBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the exception below.
    int id;
    // id is set before each lookup, so when a break leaves the block it still holds the ID that
    // failed. For example, if leftImage is absent, the three earlier lookups succeeded and id
    // equals TelveRenIds.leftImage. Only the first missing view in this order is reported.
    missingId: {
      id = TelveRenIds.detailIcon;
      // The result is cast to the declared type at this assignment, so a view of another type with
      // this ID throws ClassCastException instead of the missing-view error.
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = TelveRenIds.detailList;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = TelveRenIds.actionButton;
      CBCTAShadowButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = TelveRenIds.leftImage;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = TelveRenIds.rightImage;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = TelveRenIds.containerLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Any other root type fails here with ClassCastException,
      // after all the lookups have succeeded.
      return new CollageDetailBinding((RelativeLayout) rootView, iconImage, recyclerView,
          actionButton, leftImage, rightImage, bottomLayout);
    }
    // getResourceName returns the full package:type/entry name, and it throws
    // Resources.NotFoundException if the ID is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
