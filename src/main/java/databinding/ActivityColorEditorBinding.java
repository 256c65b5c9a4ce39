/*
 * Holds typed references to the eight views of the activity_color_editor layout; bind casts the
 * root to ConstraintLayout and the constructor fills every field.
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
 * View binding of the activity_color_editor layout.
 */
public final class ActivityColorEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final com.garviria.renrenex.collageview.CollageView collageView;

  @NonNull
  public final android.view.View touchArea;

  @NonNull
  public final com.garviria.coloreditor.EyeDropperPreviewView eyeDropperPreview;

  @NonNull
  public final com.garviria.coloreditor.HsvSeekBars hsvSeekbars;

  @NonNull
  public final android.widget.ImageView iconView;

  @NonNull
  public final com.garviria.coloreditor.CircleView colorPreview;

  @NonNull
  public final android.view.View confirmButton;

  @NonNull
  public final android.view.View cancelButton;

  /**
   * Each field takes what findViewById returns on the root, which matches the root itself or any
   * descendant; nothing here checks the result.
   */
  private ActivityColorEditorBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    // Every view is looked up once, here; the fields are final, so later changes to the layout do
    // not update them.
    this.collageView = rootView.findViewById(R.id.collage_view);
    this.touchArea = rootView.findViewById(R.id.touch_area);
    this.eyeDropperPreview = rootView.findViewById(R.id.eye_dropper_preview);
    this.hsvSeekbars = rootView.findViewById(R.id.hsv_seekbars);
    this.iconView = rootView.findViewById(R.id.icon_view);
    this.colorPreview = rootView.findViewById(R.id.color_preview);
    this.confirmButton = rootView.findViewById(R.id.confirm_button);
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so layout params from the root's layout_ attributes are not made
    // here.
    return bind(inflater.inflate(R.layout.activity_color_editor, null, false));
  }

  @NonNull
  public static ActivityColorEditorBinding bind(@NonNull View rootView) {
    // A root that is not a ConstraintLayout throws ClassCastException before any lookup.
    return new ActivityColorEditorBinding((ConstraintLayout) rootView);
  }
}
