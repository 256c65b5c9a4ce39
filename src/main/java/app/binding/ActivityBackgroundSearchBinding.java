/*
 * Holds direct references to the search screen's back and clear buttons, tab strip, search bar,
 * text field and pager. Callers either inflate the layout through an inflate overload, which ends
 * in bind, or pass an already inflated root to bind. bind resolves each child by ID once, so later
 * code reads the fields without more lookups, and it throws before building anything if any child
 * is absent.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.garviria.renrenex.google_beta.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityBackgroundSearchBinding {
  /**
   * The layout root, reachable only through getRoot; it must be a ConstraintLayout because bind
   * casts to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView clearButton;

  @NonNull
  public final TabLayout contentSearchTabs;

  @NonNull
  public final FrameLayout searchBar;

  @NonNull
  public final AppCompatEditText searchEditText;

  @NonNull
  public final ViewPager2 segmentViewPager;

  private ActivityBackgroundSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull AppCompatImageView clearButton,
      @NonNull TabLayout contentSearchTabs, @NonNull FrameLayout searchBar,
      @NonNull AppCompatEditText searchEditText, @NonNull ViewPager2 segmentViewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.contentSearchTabs = contentSearchTabs;
    this.searchBar = searchBar;
    this.searchEditText = searchEditText;
    this.segmentViewPager = segmentViewPager;
  }

  /**
   * Returns the view to give to setContentView or to add to a hierarchy; every child field was
   * found under it.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container.
   */
  @NonNull
  public static ActivityBackgroundSearchBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackgroundSearchBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from it
    // without adding the view. As a result, the returned view is always the inflated root rather
    // than the parent. When attachToParent is true, parent must not be null, because addView is
    // called on it.
    final View root = inflater.inflate(R.layout.activity_background_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent ID, and ClassCastException if rootView is
   * not a ConstraintLayout.
   */
  @NonNull
  public static ActivityBackgroundSearchBinding bind(@NonNull final View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.backBtn;
      final AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearBtn;
      final AppCompatImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.content_search_tab_list;
      final TabLayout contentSearchTabs = ViewBindings.findChildViewById(rootView, id);
      if (contentSearchTabs == null) {
        break missingId;
      }

      id = R.id.searchBar;
      final FrameLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      final AppCompatEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.segment_view_pager;
      final ViewPager2 segmentViewPager = ViewBindings.findChildViewById(rootView, id);
      if (segmentViewPager == null) {
        break missingId;
      }

      return new ActivityBackgroundSearchBinding((ConstraintLayout) rootView, backButton,
          clearButton, contentSearchTabs, searchBar, searchEditText, segmentViewPager);
    }
    // id still holds the last ID tried. For example, if backBtn and clearBtn are found but
    // content_search_tab_list is not, the message carries the resource name of
    // content_search_tab_list.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
