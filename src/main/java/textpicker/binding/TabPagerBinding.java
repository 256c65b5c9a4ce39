/*
 * Inflates or wraps the tab_pager layout, a ConstraintLayout root holding a TabLayout and a
 * ViewPager2, and exposes both as fields. inflate creates the tree and calls bind. bind checks
 * tab_layout first, then view_pager, and stops at the first one missing. Nothing here connects the
 * tabs to the pager.
 */
package textpicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garviria.renrenex.textpicker.MenuAction;
import com.garviria.renrenex.textpicker.TwoFingerGestureFactory;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding for {@code layout/tab_pager}.
 */
public final class TabPagerBinding {
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  private final ConstraintLayout rootView;

  private TabPagerBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so parent gives only layout params; a true attachToParent needs a
    // non-null parent for addView.
    View root = inflater.inflate(MenuAction.tab_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order decides which id is reported: with both views absent, the message names
    // tab_layout, since the block breaks before view_pager is tried.
    missingId: {
      id = TwoFingerGestureFactory.tab_layout;
      // The result is cast to the type it is assigned to, so a view of another class under this id
      // throws ClassCastException instead of counting as missing.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new TabPagerBinding((ConstraintLayout) rootView, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
