/*
 * Inflates or binds a panel made of a divider, a cover image, three shadow buttons, a footer
 * ConstraintLayout and a RecyclerView. inflate creates the tree, attaches it only on request and
 * then calls bind. bind resolves each child by ID in declaration order and aborts at the first
 * missing one. It builds the binding only when all seven children are found, and getRoot then
 * returns the bound root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.cta.CBCTAShadowButton;

public final class ShadowButtonPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so only the divider's presence is checked, not its class.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView coverImage;

  /**
   * The three buttons share one class, so swapping their IDs in the layout would go undetected;
   * each field is tied to its ID solely by the lookup in bind.
   */
  @NonNull
  public final CBCTAShadowButton primaryButton;

  @NonNull
  public final CBCTAShadowButton secondaryButton;

  @NonNull
  public final CBCTAShadowButton tertiaryButton;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final RecyclerView itemList;

  private ShadowButtonPanelBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView coverImage, @NonNull CBCTAShadowButton primaryButton,
      @NonNull CBCTAShadowButton secondaryButton, @NonNull CBCTAShadowButton tertiaryButton,
      @NonNull ConstraintLayout footer, @NonNull RecyclerView itemList) {
    this.rootView = rootView;
    this.divider = divider;
    this.coverImage = coverImage;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.footer = footer;
    this.itemList = itemList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because it receives addView; inflating
   * with false avoids adding the view twice.
   */
  @NonNull
  public static ShadowButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(res.LayoutIds.shadowButtonPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With several views missing, the error names the earliest in this order, for example
   * secondaryButton before footer.
   */
  @NonNull
  public static ShadowButtonPanelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting its ID.
    int id;
    missingId: {
      id = res.ViewIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = res.ViewIds.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = res.ViewIds.primaryButton;
      CBCTAShadowButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = res.ViewIds.secondaryButton;
      CBCTAShadowButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = res.ViewIds.tertiaryButton;
      CBCTAShadowButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      // This panel's footer uses the ID footer, while the banner card grid uses cardFooter for its
      // footer field.
      id = res.ViewIds.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // Resolved from panelItemList, which is the ID name a missing list is reported under.
      id = res.ViewIds.panelItemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // All children are non-null by this point; only the root cast can still fail.
      return new ShadowButtonPanelBinding((ConstraintLayout) rootView, divider, coverImage,
          primaryButton, secondaryButton, tertiaryButton, footer, itemList);
    }
    // Entered solely through a break, with id left on the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
