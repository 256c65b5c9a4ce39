/*
 * Wraps the collage footer layout, a ConstraintLayout holding three included sub-layouts, each
 * exposed through its own binding rather than as a raw view. bind finds each include's root by ID
 * and hands it to the matching binding's bind. Only after all three succeed does it build the
 * instance. inflate creates the tree from Layout.collageFooter and then calls bind.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;

public final class CollageFooterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FooterHeaderBinding headerLayout;

  /**
   * Bound from the ID itemLayout, which TelveRenFragmentBinding binds as footerLayout.
   */
  @NonNull
  public final CollageItemBinding2 sideLayout;

  @NonNull
  public final CollageCtaBinding bannerLayout;

  private CollageFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull FooterHeaderBinding headerLayout, @NonNull CollageItemBinding2 sideLayout,
      @NonNull CollageCtaBinding bannerLayout) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.sideLayout = sideLayout;
    this.bannerLayout = bannerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout.collageFooter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageFooterBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the exception below.
    int id;
    missingId: {
      id = TelveRenIds.footerHeaderLayout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // The nested bind runs right after its view is found. A failure inside it propagates out of
      // this method before the later IDs are checked, and it never reaches the missing-ID
      // exception below.
      FooterHeaderBinding binding_headerLayout = FooterHeaderBinding.bind(headerLayout);

      id = TelveRenIds.itemLayout;
      View sideLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideLayout == null) {
        break missingId;
      }
      CollageItemBinding2 binding_sideLayout = CollageItemBinding2.bind(sideLayout);

      // ctaLayout is the same ID that TelveRenFragmentBinding binds as sideLayout; here it is
      // stored as bannerLayout. Both wrap it in CollageCtaBinding.
      id = TelveRenIds.ctaLayout;
      View bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }
      CollageCtaBinding binding_bannerLayout = CollageCtaBinding.bind(bannerLayout);

      return new CollageFooterBinding((ConstraintLayout) rootView, binding_headerLayout,
          binding_sideLayout, binding_bannerLayout);
    }
    // Reached only through a break, with id holding the include ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
