/*
 * Binds the fragment_adder_facebook_albums layout, whose root is a ViewSwitcher containing a
 * SuperRecyclerView list and an included hint view. bind resolves the list, hands the included
 * container to HintViewBinding.bind for its own children, and reuses the root as the switcher
 * field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.renrenex.google_beta.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import androidx.viewbinding.ViewBindings;

public final class FragmentAdderFacebookAlbumsBinding {
  @NonNull
  private final ViewSwitcher rootView;

  @NonNull
  public final SuperRecyclerView list;

  @NonNull
  public final HintViewBinding photoAdderHint;

  @NonNull
  public final ViewSwitcher switcher;

  private FragmentAdderFacebookAlbumsBinding(@NonNull ViewSwitcher rootView,
      @NonNull SuperRecyclerView list, @NonNull HintViewBinding photoAdderHint,
      @NonNull ViewSwitcher switcher) {
    this.rootView = rootView;
    this.list = list;
    this.photoAdderHint = photoAdderHint;
    this.switcher = switcher;
  }

  @NonNull
  public ViewSwitcher getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdderFacebookAlbumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_adder_facebook_albums, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdderFacebookAlbumsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.list;
      SuperRecyclerView list = (SuperRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.photo_adder_hint_container;
      // The id is the include's container id; the found view is given to HintViewBinding.bind, and
      // any exception that call throws passes straight out of this method.
      View _photoAdderHintBinding = ViewBindings.findChildViewById(rootView, id);
      if (_photoAdderHintBinding == null) {
        break missingId;
      }
      HintViewBinding photoAdderHint = HintViewBinding.bind(_photoAdderHintBinding);

      // Taken from the root rather than looked up, so it cannot break out; switcher and getRoot()
      // return the same object.
      ViewSwitcher switcher = (ViewSwitcher) rootView;

      // The root is cast twice, once for the field and once for getRoot; a non-ViewSwitcher root
      // fails at the earlier cast above.
      return new FragmentAdderFacebookAlbumsBinding((ViewSwitcher) rootView, list, photoAdderHint,
          switcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
