/*
 * Binds the layoutItem layout: a ConstraintLayout root holding an image view, a Switch, two
 * TextViews, a VideoTrimView and a LifecycleAwareVideoView, plus an included view wrapped in its
 * own PanelBinding. inflate creates the tree and passes it to bind. bind looks up each child by id
 * in a fixed order and throws NullPointerException naming the first id it does not find.
 */
package teldario;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.teldario.LifecycleAwareVideoView;
import com.garviria.renrenex.teldario.trimmer.VideoTrimView;

import binding.PanelBinding;

import androidx.viewbinding.ViewBindings;

import resourceids2.LayoutResIds;
import resourceids2.TrimViewIds;

public final class VideoTrimBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView btnPlayIcon;

  @NonNull
  public final PanelBinding controls;

  @NonNull
  public final Switch toggle;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final VideoTrimView trimView;

  /**
   * Holds the view found under the video_view id.
   */
  @NonNull
  public final LifecycleAwareVideoView videoPreview;

  private VideoTrimBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView thumbnail, @NonNull PanelBinding controls,
      @NonNull Switch toggle, @NonNull TextView startTimeText, @NonNull TextView endTimeText,
      @NonNull VideoTrimView trimView, @NonNull LifecycleAwareVideoView videoView) {
    this.root = rootView;
    this.btnPlayIcon = thumbnail;
    this.controls = controls;
    this.toggle = toggle;
    this.startTimeText = startTimeText;
    this.endTimeText = endTimeText;
    this.trimView = trimView;
    this.videoPreview = videoView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Convenience overload: with a null parent and no attaching, the root gets no layout params from
   * a parent and the addView branch never runs.
   */
  @NonNull
  public static VideoTrimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoTrimBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the parent only supplies layout params. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(LayoutResIds.layoutItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoTrimBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = TrimViewIds.thumbnail;
      AppCompatImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = TrimViewIds.controls;
      // Looked up as a plain View because the included layout is wrapped by PanelBinding instead
      // of being stored as a field of its own type.
      View controlsView = ViewBindings.findChildViewById(rootView, id);
      if (controlsView == null) {
        break missingId;
      }
      // Runs only after the null check, so PanelBinding.bind always receives an existing view; any
      // lookups it makes inside that view are its own.
      PanelBinding controls = PanelBinding.bind(controlsView);

      id = TrimViewIds.toggle;
      Switch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = TrimViewIds.start_time_text;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = TrimViewIds.end_time_text;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = TrimViewIds.trim_view;
      VideoTrimView trimView = ViewBindings.findChildViewById(rootView, id);
      if (trimView == null) {
        break missingId;
      }

      id = TrimViewIds.video_view;
      LifecycleAwareVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Arguments follow constructor order: the view found under thumbnail becomes btnPlayIcon,
      // and the one found under video_view becomes videoPreview.
      return new VideoTrimBinding((ConstraintLayout) rootView, thumbnail, controls, toggle,
          startTimeText, endTimeText, trimView, videoView);
    }
    // id holds the last value assigned before the break; for example, if the controls view exists
    // but toggle does not, id is TrimViewIds.toggle and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
