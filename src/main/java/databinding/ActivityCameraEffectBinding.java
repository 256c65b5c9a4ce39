/*
 * Holds typed references to the six views of the activity_camera_effect layout. inflate builds the
 * layout and hands its root to bind, which finds each view among the root's children in a fixed
 * order and fails on the first one absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the activity_camera_effect layout.
 */
public final class ActivityCameraEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View viewOverlay;

  @NonNull
  public final PreviewView cameraPreviewView;

  @NonNull
  public final View btnClose;

  @NonNull
  public final View btnPicker;

  @NonNull
  public final View btnSwitchCamera;

  @NonNull
  public final View btnCapture;

  private ActivityCameraEffectBinding(@NonNull ConstraintLayout rootView, @NonNull View viewOverlay, @NonNull PreviewView cameraPreviewView, @NonNull View btnClose, @NonNull View btnPicker, @NonNull View btnSwitchCamera, @NonNull View btnCapture) {
    this.rootView = rootView;
    this.viewOverlay = viewOverlay;
    this.cameraPreviewView = cameraPreviewView;
    this.btnClose = btnClose;
    this.btnPicker = btnPicker;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnCapture = btnCapture;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraEffectBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false and adding the view afterwards still lets parent supply layout params; with
    // attachToParent true, parent must not be null, as addView is called on it.
    View root = inflater.inflate(R.layout.activity_camera_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraEffectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that failed; with
    // btn_close and btn_capture both absent, the error names btn_close, the earlier one.
    missingId: {
      id = R.id.view_overlay;
      View viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }
      id = R.id.camera_preview_view;
      PreviewView cameraPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewView == null) {
        break missingId;
      }
      id = R.id.btn_close;
      View btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.btn_picker;
      View btnPicker = ViewBindings.findChildViewById(rootView, id);
      if (btnPicker == null) {
        break missingId;
      }
      id = R.id.btn_switch_camera;
      View btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }
      id = R.id.btn_capture;
      View btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }
      // The root is cast only after all six lookups succeed; a root of another type throws
      // ClassCastException here.
      return new ActivityCameraEffectBinding((ConstraintLayout) rootView, viewOverlay, cameraPreviewView, btnClose, btnPicker, btnSwitchCamera, btnCapture);
    }
    // getResourceName gives the package-qualified name of the id, which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
