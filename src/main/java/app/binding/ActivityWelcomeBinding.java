/*
 * Binds the activity_welcome layout: a ConstraintLayout root with a start button, a nested
 * ConstraintLayout named welcomeMask, a text view and a VideoView. inflate produces the tree and
 * bind resolves the four children in a fixed order, returning a complete holder or throwing a
 * NullPointerException that names the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.google_beta.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityWelcomeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton startButton;

  /**
   * A second ConstraintLayout distinct from the root; it is found by R.id.welcome_mask, so it is
   * never the same object as getRoot().
   */
  @NonNull
  public final ConstraintLayout welcomeMask;

  @NonNull
  public final AppCompatTextView welcomeText;

  @NonNull
  public final VideoView welcomeVideo;

  private ActivityWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton startButton, @NonNull ConstraintLayout welcomeMask,
      @NonNull AppCompatTextView welcomeText, @NonNull VideoView welcomeVideo) {
    this.rootView = rootView;
    this.startButton = startButton;
    this.welcomeMask = welcomeMask;
    this.welcomeText = welcomeText;
    this.welcomeVideo = welcomeVideo;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent-derived layout params and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the layout's own root, which the
    // cast in bind depends on; attachment, if wanted, follows via addView.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.start_button;
      AppCompatButton startButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.welcome_mask;
      ConstraintLayout welcomeMask = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (welcomeMask == null) {
        break missingId;
      }

      id = R.id.welcome_text;
      AppCompatTextView welcomeText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      id = R.id.welcome_video;
      // Last lookup; when only welcome_video is absent, the three earlier views have been found
      // and the error reports R.id.welcome_video.
      VideoView welcomeVideo = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (welcomeVideo == null) {
        break missingId;
      }

      return new ActivityWelcomeBinding((ConstraintLayout) rootView, startButton, welcomeMask,
          welcomeText, welcomeVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
