/*
 * Binds the fragment_adder_google_photo layout: a FrameLayout root holding an album spinner, a
 * media list, a nested loading view and three ConstraintLayout groups named for login, no
 * connection and no photos. bind looks up thirteen ids in a fixed order, wraps the loading view
 * with ProgressBinding.bind, and reuses the root as contentFrame. The result is either a holder
 * with all fourteen public fields set or a NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import binding.ProgressBinding;
import com.garviria.renrenex.google_beta.R;
import com.garviria.renrenex.view.PagedRecyclerView;
import com.garviria.widget.PCSpinner;
import androidx.viewbinding.ViewBindings;

public final class FragmentAdderGooglePhotoBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PCSpinner albumSpinner;

  @NonNull
  public final Button loginButton;

  /**
   * A Guideline is a layout helper view, yet it is still required: a layout without
   * guide_hint_text fails bind like any other missing view.
   */
  @NonNull
  public final Guideline guideHintText;

  @NonNull
  public final ImageView hintImageNoConnection;

  @NonNull
  public final TextView hintTextLogin;

  @NonNull
  public final TextView hintTextNoConnection;

  @NonNull
  public final TextView hintTextNoPhotos;

  /**
   * Same object as getRoot() returns; it is not a child found by id.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ConstraintLayout layoutLogin;

  @NonNull
  public final ConstraintLayout layoutNoConnection;

  @NonNull
  public final ConstraintLayout layoutNoPhotos;

  /**
   * A nested binding rather than a view, built from the view under R.id.loading.
   */
  @NonNull
  public final ProgressBinding loadingBinding;

  @NonNull
  public final PagedRecyclerView mediaRecyclerView;

  @NonNull
  public final ConstraintLayout photoListGroup;

  /**
   * Arguments follow the field order, with contentFrame and rootView both receiving the root.
   */
  private FragmentAdderGooglePhotoBinding(@NonNull FrameLayout rootView,
      @NonNull PCSpinner albumSpinner, @NonNull Button loginButton,
      @NonNull Guideline guideHintText, @NonNull ImageView hintImageNoConnection,
      @NonNull TextView hintTextLogin, @NonNull TextView hintTextNoConnection,
      @NonNull TextView hintTextNoPhotos, @NonNull FrameLayout contentFrame,
      @NonNull ConstraintLayout layoutLogin, @NonNull ConstraintLayout layoutNoConnection,
      @NonNull ConstraintLayout layoutNoPhotos, @NonNull ProgressBinding loadingBinding,
      @NonNull PagedRecyclerView mediaRecyclerView, @NonNull ConstraintLayout photoListGroup) {
    this.rootView = rootView;
    this.albumSpinner = albumSpinner;
    this.loginButton = loginButton;
    this.guideHintText = guideHintText;
    this.hintImageNoConnection = hintImageNoConnection;
    this.hintTextLogin = hintTextLogin;
    this.hintTextNoConnection = hintTextNoConnection;
    this.hintTextNoPhotos = hintTextNoPhotos;
    this.contentFrame = contentFrame;
    this.layoutLogin = layoutLogin;
    this.layoutNoConnection = layoutNoConnection;
    this.layoutNoPhotos = layoutNoPhotos;
    this.loadingBinding = loadingBinding;
    this.mediaRecyclerView = mediaRecyclerView;
    this.photoListGroup = photoListGroup;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdderGooglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_adder_google_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdderGooglePhotoBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // Thirteen lookups run in order, and only the first failure is reported. For example, if
    // loading and photoListGroup are both absent, the break happens at loading with id
    // R.id.loading, and photoListGroup is never checked.
    missingId: {
      id = R.id.albumSpinner;
      PCSpinner albumSpinner = (PCSpinner) ViewBindings.findChildViewById(rootView, id);
      if (albumSpinner == null) {
        break missingId;
      }

      // The id googlePhotoLoginButton feeds the field loginButton; the names do not match, so
      // search by the id when editing the layout.
      id = R.id.googlePhotoLoginButton;
      Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.guide_hint_text;
      Guideline guideHintText = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideHintText == null) {
        break missingId;
      }

      id = R.id.hint_image_no_connection;
      ImageView hintImageNoConnection = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (hintImageNoConnection == null) {
        break missingId;
      }

      id = R.id.hint_text_login;
      TextView hintTextLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintTextLogin == null) {
        break missingId;
      }

      id = R.id.hint_text_no_connection;
      TextView hintTextNoConnection = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintTextNoConnection == null) {
        break missingId;
      }

      id = R.id.hint_text_no_photos;
      TextView hintTextNoPhotos = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintTextNoPhotos == null) {
        break missingId;
      }

      // Taken straight from the root between lookups; this step cannot break out, and a root that
      // is not a FrameLayout throws ClassCastException here, before the later lookups run.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.layoutLogin;
      ConstraintLayout layoutLogin = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutLogin == null) {
        break missingId;
      }

      id = R.id.layoutNoConnection;
      ConstraintLayout layoutNoConnection = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutNoConnection == null) {
        break missingId;
      }

      id = R.id.layoutNoPhotos;
      ConstraintLayout layoutNoPhotos = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutNoPhotos == null) {
        break missingId;
      }

      id = R.id.loading;
      // Fetched as a plain View and then handed to ProgressBinding.bind, which owns the checks on
      // its own children; any exception from it leaves this method unchanged.
      View _loadingBinding = ViewBindings.findChildViewById(rootView, id);
      if (_loadingBinding == null) {
        break missingId;
      }
      ProgressBinding loadingBinding = ProgressBinding.bind(_loadingBinding);

      id = R.id.media_recycler_view;
      // Any view under this id that is not a PagedRecyclerView fails the cast with
      // ClassCastException rather than the missing-view error.
      PagedRecyclerView mediaRecyclerView = (PagedRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (mediaRecyclerView == null) {
        break missingId;
      }

      id = R.id.photoListGroup;
      ConstraintLayout photoListGroup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (photoListGroup == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; contentFrame and the root cast point to one
      // view.
      return new FragmentAdderGooglePhotoBinding((FrameLayout) rootView, albumSpinner, loginButton,
          guideHintText, hintImageNoConnection, hintTextLogin, hintTextNoConnection, hintTextNoPhotos,
          contentFrame, layoutLogin, layoutNoConnection, layoutNoPhotos, loadingBinding,
          mediaRecyclerView, photoListGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The id is resolved to its resource name so the message names the absent view, which reads
    // better than a raw integer in a crash log.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
