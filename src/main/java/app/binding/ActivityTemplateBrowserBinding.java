/*
 * Binds the activity_template_browser layout, whose root is a HackyDrawerLayout, to fifteen typed
 * fields. They cover a toolbar, a search bar, a category list page with its list and back button,
 * an adjust button, a content frame and a server maintenance view. Both inflate overloads inflate
 * the layout and pass its root to bind. bind looks up every child by ID in a fixed order and calls
 * the private constructor only when all fifteen are found, so a returned binding has no null
 * fields. getRoot() returns the drawer root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.google_beta.R;
import com.garviria.renrenex.view.HackyDrawerLayout;
import com.garviria.widget.view.CustomFontToolbar;
import androidx.viewbinding.ViewBindings;

public final class ActivityTemplateBrowserBinding {
  /**
   * Typed as HackyDrawerLayout so getRoot() returns the drawer root without a cast by callers.
   */
  @NonNull
  private final HackyDrawerLayout rootView;

  @NonNull
  public final AppCompatImageView adjustButton;

  @NonNull
  public final FrameLayout adjustButtonContainer;

  @NonNull
  public final AppCompatImageView categoryBackButton;

  @NonNull
  public final TextView categoryButton;

  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final ConstraintLayout categoryListPage;

  @NonNull
  public final AppCompatTextView categoryTitle;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final Guideline guidelineCategoryToolBarBottom;

  @NonNull
  public final FrameLayout layoutToolbar;

  @NonNull
  public final FrameLayout searchBar;

  @NonNull
  public final AppCompatTextView searchEditText;

  @NonNull
  public final AppCompatImageView searchIcon;

  @NonNull
  public final FrameLayout serverMaintenanceView;

  /**
   * Bound from the ID tool_bar; the field name does not match the ID, so errors for it name
   * tool_bar.
   */
  @NonNull
  public final CustomFontToolbar toolbar;

  /**
   * Private: bind is the only caller, after all fifteen lookups have succeeded.
   */
  private ActivityTemplateBrowserBinding(@NonNull HackyDrawerLayout rootView,
      @NonNull AppCompatImageView adjustButton, @NonNull FrameLayout adjustButtonContainer,
      @NonNull AppCompatImageView categoryBackButton, @NonNull TextView categoryButton,
      @NonNull RecyclerView categoryList, @NonNull ConstraintLayout categoryListPage,
      @NonNull AppCompatTextView categoryTitle, @NonNull FrameLayout contentFrame,
      @NonNull Guideline guidelineCategoryToolBarBottom, @NonNull FrameLayout layoutToolbar,
      @NonNull FrameLayout searchBar, @NonNull AppCompatTextView searchEditText,
      @NonNull AppCompatImageView searchIcon, @NonNull FrameLayout serverMaintenanceView,
      @NonNull CustomFontToolbar toolbar) {
    this.rootView = rootView;
    this.adjustButton = adjustButton;
    this.adjustButtonContainer = adjustButtonContainer;
    this.categoryBackButton = categoryBackButton;
    this.categoryButton = categoryButton;
    this.categoryList = categoryList;
    this.categoryListPage = categoryListPage;
    this.categoryTitle = categoryTitle;
    this.contentFrame = contentFrame;
    this.guidelineCategoryToolBarBottom = guidelineCategoryToolBarBottom;
    this.layoutToolbar = layoutToolbar;
    this.searchBar = searchBar;
    this.searchEditText = searchEditText;
    this.searchIcon = searchIcon;
    this.serverMaintenanceView = serverMaintenanceView;
    this.toolbar = toolbar;
  }

  @NonNull
  public HackyDrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateBrowserBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater returns the drawer root itself, even when a parent
    // is given for layout params.
    View root = inflater.inflate(R.layout.activity_template_browser, parent, false);
    if (attachToParent) {
      // This path needs parent to be non-null; with attachToParent true and parent null the call
      // throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateBrowserBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // The lookups below break out of this block on the first null, skipping the return, and id
    // then holds that lookup's ID. For example, if the first nine views exist but layout_toolbar
    // does not, id is R.id.layout_toolbar and the later views are never looked up.
    missingId: {
      id = R.id.adjustButton;
      // Each lookup result is cast to the declared type on assignment. A view of a different class
      // under an expected ID therefore throws ClassCastException instead of the missing-view
      // error.
      AppCompatImageView adjustButton = ViewBindings.findChildViewById(rootView, id);
      if (adjustButton == null) {
        break missingId;
      }

      id = R.id.adjustButtonContainer;
      FrameLayout adjustButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (adjustButtonContainer == null) {
        break missingId;
      }

      id = R.id.category_back_button;
      AppCompatImageView categoryBackButton = ViewBindings.findChildViewById(rootView, id);
      if (categoryBackButton == null) {
        break missingId;
      }

      id = R.id.categoryButton;
      TextView categoryButton = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton == null) {
        break missingId;
      }

      id = R.id.categoryList;
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.categoryListPage;
      // This ConstraintLayout is found by ID like the other children and exposed as its own field;
      // it is not the root.
      ConstraintLayout categoryListPage = ViewBindings.findChildViewById(rootView, id);
      if (categoryListPage == null) {
        break missingId;
      }

      id = R.id.category_title;
      AppCompatTextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.guideline_category_tool_bar_bottom;
      Guideline guidelineCategoryToolBarBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCategoryToolBarBottom == null) {
        break missingId;
      }

      id = R.id.layout_toolbar;
      FrameLayout layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }

      id = R.id.searchBar;
      FrameLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      AppCompatTextView searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      AppCompatImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.server_maintenance_view;
      FrameLayout serverMaintenanceView = ViewBindings.findChildViewById(rootView, id);
      if (serverMaintenanceView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      CustomFontToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a HackyDrawerLayout.
      return new ActivityTemplateBrowserBinding((HackyDrawerLayout) rootView, adjustButton,
          adjustButtonContainer, categoryBackButton, categoryButton, categoryList,
          categoryListPage, categoryTitle, contentFrame, guidelineCategoryToolBarBottom,
          layoutToolbar, searchBar, searchEditText, searchIcon, serverMaintenanceView, toolbar);
    }
    // Converts id to its package:type/entry resource name so the message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
