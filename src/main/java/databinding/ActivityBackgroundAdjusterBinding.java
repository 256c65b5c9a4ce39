/*
 * Holds typed references to the views of the activity_background_adjuster layout: inflate builds
 * the layout, bind casts the root to ConstraintLayout and the constructor looks up the six views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the activity_background_adjuster layout.
 */
public final class ActivityBackgroundAdjusterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final com.garviria.renrenex.backgroundadjuster.view.BackgroundAdjusterPreviewView collageContainer;

  @NonNull
  public final android.widget.FrameLayout backgroundPreviewContainer;

  @NonNull
  public final android.widget.SeekBar scaleSlider;

  @NonNull
  public final android.widget.TextView scaleLabel;

  @NonNull
  public final android.view.View confirmButton;

  @NonNull
  public final android.view.View cancelButton;

  /**
   * Each field gets what findViewById returns, which checks the root itself and then all its
   * descendants; the constructor makes no check of its own.
   */
  private ActivityBackgroundAdjusterBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    this.collageContainer = rootView.findViewById(R.id.collage_container);
    this.backgroundPreviewContainer = rootView.findViewById(R.id.background_preview_container);
    this.scaleSlider = rootView.findViewById(R.id.scale_slider);
    this.scaleLabel = rootView.findViewById(R.id.scale_label);
    this.confirmButton = rootView.findViewById(R.id.confirm_button);
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackgroundAdjusterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the root's layout_ attributes get no layout params until it is
    // added to a parent.
    return bind(inflater.inflate(R.layout.activity_background_adjuster, null, false));
  }

  @NonNull
  public static ActivityBackgroundAdjusterBinding bind(@NonNull View rootView) {
    // A root that is not a ConstraintLayout fails here with ClassCastException.
    return new ActivityBackgroundAdjusterBinding((ConstraintLayout) rootView);
  }
}
