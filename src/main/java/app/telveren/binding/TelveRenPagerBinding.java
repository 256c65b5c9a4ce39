/*
 * Gathers the pager screen's controls under a ConstraintLayout root: back, backup, cancel and
 * create buttons, a ViewSwitcher, a title and subtitle, an overlay view, a ViewPager2 with its
 * TabLayout, an included tab header and a ConstraintLayout container. inflate builds
 * Layout.telveRenPager and passes it to bind. bind checks twelve IDs in a fixed order and creates
 * the instance only when all are found, so every public field is non-null. The tab header is
 * stored as a TextImageBinding, not as a raw view.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;
import com.garviria.widget.view.cta.CBCTAShadowButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Holds the views of Layout.telveRenPager. Only bind constructs it, and bind returns only when
 * all eleven views were found.
 */
public final class TelveRenPagerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  /**
   * Read from the shadowButton ID, not from an ID named after this field.
   */
  @NonNull
  public final CBCTAShadowButton backUpButton;

  /** Leaves the selection mode; shown in place of backUpButton while collages are selected. */
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final ViewSwitcher switcher;

  @NonNull
  public final TextImageBinding tabHeaderLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FloatingActionButton createButton;

  /**
   * Declared as a plain View, so any view type with the overlayView ID is accepted without a cast
   * failure.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView subtitleText;

  /**
   * Read from the containerLayout ID, which CollageDetailBinding reads as a LinearLayout. In this
   * layout it must be a ConstraintLayout, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout emptyLayout;

  /**
   * bind is the only caller. Argument order must match the field order, because several parameters
   * share the TextView type and a swap would still compile.
   */
  private TelveRenPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull CBCTAShadowButton backUpButton,
      @NonNull TextView cancelButton,
      @NonNull ViewSwitcher switcher, @NonNull TextImageBinding tabHeaderLayout,
      @NonNull TextView titleText, @NonNull FloatingActionButton createButton,
      @NonNull View overlayView, @NonNull ViewPager2 viewPager, @NonNull TabLayout tabLayout,
      @NonNull TextView subtitleText, @NonNull ConstraintLayout emptyLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backUpButton = backUpButton;
    this.cancelButton = cancelButton;
    this.switcher = switcher;
    this.tabHeaderLayout = tabHeaderLayout;
    this.titleText = titleText;
    this.createButton = createButton;
    this.overlayView = overlayView;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
    this.subtitleText = subtitleText;
    this.emptyLayout = emptyLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TelveRenPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given so the inflater can build layout params for the root, while attaching is
    // left to the explicit addView below. A null parent with attachToParent true throws
    // NullPointerException there.
    View root = inflater.inflate(Layout.telveRenPager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TelveRenPagerBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the exception below.
    int id;
    missingId: {
      id = TelveRenIds.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = TelveRenIds.shadowButton;
      CBCTAShadowButton backUpButton = ViewBindings.findChildViewById(rootView, id);
      if (backUpButton == null) {
        break missingId;
      }

      id = TelveRenIds.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = TelveRenIds.viewSwitcher;
      ViewSwitcher switcher = ViewBindings.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      id = TelveRenIds.tabHeaderLayout;
      View tabHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabHeaderLayout == null) {
        break missingId;
      }
      // TextImageBinding.bind runs as soon as the header is found, so an exception from it escapes
      // before pagerTitle and the later IDs are checked.
      TextImageBinding binding_tabHeaderLayout = TextImageBinding.bind(tabHeaderLayout);

      id = TelveRenIds.pagerTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The addButton ID fills createButton and must hold a FloatingActionButton.
      id = TelveRenIds.addButton;
      FloatingActionButton createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = TelveRenIds.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = TelveRenIds.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = TelveRenIds.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = TelveRenIds.pagerSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // containerLayout is the twelfth and last lookup. It is reported missing only if the eleven
      // lookups before it all succeeded.
      id = TelveRenIds.containerLayout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      return new TelveRenPagerBinding((ConstraintLayout) rootView, backButton, backUpButton,
          cancelButton,
          switcher, binding_tabHeaderLayout, titleText, createButton, overlayView, viewPager, tabLayout,
          subtitleText, emptyLayout);
    }
    // If the failing ID has no resource name, getResourceName throws Resources.NotFoundException,
    // and this message is never built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
