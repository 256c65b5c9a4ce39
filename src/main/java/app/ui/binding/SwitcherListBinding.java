/*
 * Binds a layout whose root is a ViewSwitcher holding a ViewStub, a spinner and a recycler list.
 * inflate creates the tree detached and attaches it on request before bind resolves the children
 * by id; bind throws naming the first missing id. The public switcher field and the private root
 * are the same object, so switching children through switcher changes what getRoot shows.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.widget.PCSpinner;
import com.garviria.widget.RecyclerViewWithTopSeparator;

import app.res.ids.AnimationEvaluator;
import app.res.ids.MenuMarker;
import androidx.viewbinding.ViewBindings;

public final class SwitcherListBinding {
  @NonNull
  private final ViewSwitcher rootView;

  @NonNull
  public final ViewStub emptyStub;

  @NonNull
  public final PCSpinner spinner;

  @NonNull
  public final ViewSwitcher switcher;

  @NonNull
  public final RecyclerViewWithTopSeparator recyclerView;

  private SwitcherListBinding(@NonNull ViewSwitcher rootView, @NonNull ViewStub emptyStub,
      @NonNull PCSpinner spinner, @NonNull ViewSwitcher switcher,
      @NonNull RecyclerViewWithTopSeparator recyclerView) {
    this.rootView = rootView;
    this.emptyStub = emptyStub;
    this.spinner = spinner;
    this.switcher = switcher;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ViewSwitcher getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitcherListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitcherListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(MenuMarker.switcherList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitcherListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = AnimationEvaluator.emptyStub;
      ViewStub emptyStub = ViewBindings.findChildViewById(rootView, id);
      if (emptyStub == null) {
        break missingId;
      }

      id = AnimationEvaluator.spinner;
      PCSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // There is no id lookup here because the switcher is the root itself. It cannot trigger the
      // missing-id path and fails only with ClassCastException if the root is another type.
      ViewSwitcher switcher = (ViewSwitcher) rootView;

      id = AnimationEvaluator.recyclerView;
      RecyclerViewWithTopSeparator recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Both the first argument and switcher come from casting the same root, so the two fields
      // hold one object.
      return new SwitcherListBinding((ViewSwitcher) rootView, emptyStub, spinner, switcher,
          recyclerView);
    }
    // id still holds the last id assigned before the break. For example, if only the list is
    // missing, the message names recyclerView's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
