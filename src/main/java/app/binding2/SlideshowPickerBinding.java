/*
 * Gives typed access to the views of the slideshow picker screen, whose root is a
 * ConstraintLayout. The one-argument inflate delegates to the three-argument form with no parent,
 * which inflates LayoutIds.slideshowPicker and passes the root to bind. bind resolves each
 * required view by id in a fixed order. It reuses one id variable so the failure path knows which
 * lookup came back empty, and it builds the binding only when all lookups succeed. sliderLayout is
 * not looked up: it is the root view, so it and getRoot() refer to the same object.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.pickers.slideshow.view.CBSlideshowView;
import com.garviria.renrenex.pickers.slideshow.view.ConfigurationPickerView;
import com.garviria.widget.view.cta.CBCTAShadowButton;

import resourceids.LayoutIds;
import resourceids.ViewIds;

/**
 * Instances come only from bind, since the constructor is private; every field is final and set
 * once.
 */
public final class SlideshowPickerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CBCTAShadowButton ctaButton;

  @NonNull
  public final ViewSwitcher switcher;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final AppCompatImageView previewImage;

  @NonNull
  public final ConfigurationPickerView configPicker;

  @NonNull
  public final AppCompatImageView closeImage;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final AppCompatImageView overlayImage;

  @NonNull
  public final AppCompatImageView cornerImage;

  @NonNull
  public final AppCompatTextView subtitleText;

  /**
   * The four guidelines are ConstraintLayout helpers looked up like ordinary children; bind
   * requires all of them to exist in the layout.
   */
  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewSwitcher secondSwitcher;

  @NonNull
  public final AppCompatImageView badgeImage;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final AppCompatTextView firstLabel;

  @NonNull
  public final AppCompatTextView secondLabel;

  @NonNull
  public final AppCompatSeekBar seekBar;

  /**
   * Not a child: bind stores the root view here, so this equals getRoot().
   */
  @NonNull
  public final ConstraintLayout sliderLayout;

  /**
   * divider and separator are typed as plain View, so bind accepts any view class at those ids.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View separator;

  @NonNull
  public final CBSlideshowView slideshowView;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final AppCompatImageView arrowImage;

  @NonNull
  public final AppCompatTextView actionText;

  /**
   * Stores the references without checks, because bind calls it only after every lookup succeeded.
   * The argument order must match the field order here and the call at the end of bind, since many
   * parameters share a type and a swap would compile silently.
   */
  private SlideshowPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull CardView cardView,
      @NonNull CBCTAShadowButton ctaButton, @NonNull ViewSwitcher switcher,
      @NonNull ConstraintLayout topLayout, @NonNull ConstraintLayout bottomLayout,
      @NonNull AppCompatImageView previewImage, @NonNull ConfigurationPickerView configPicker,
      @NonNull AppCompatImageView closeImage, @NonNull AppCompatTextView titleText,
      @NonNull FrameLayout frameTop, @NonNull FrameLayout frameBottom,
      @NonNull AppCompatImageView overlayImage, @NonNull AppCompatImageView cornerImage,
      @NonNull AppCompatTextView subtitleText, @NonNull Guideline guidelineStart,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineTop,
      @NonNull Guideline guidelineBottom, @NonNull AppCompatImageView iconImage,
      @NonNull AppCompatTextView captionText, @NonNull ConstraintLayout contentLayout,
      @NonNull RecyclerView recyclerView, @NonNull ViewSwitcher secondSwitcher,
      @NonNull AppCompatImageView badgeImage, @NonNull ConstraintLayout emptyLayout,
      @NonNull AppCompatTextView firstLabel, @NonNull AppCompatTextView secondLabel,
      @NonNull AppCompatSeekBar seekBar, @NonNull ConstraintLayout sliderLayout,
      @NonNull View divider, @NonNull View separator, @NonNull CBSlideshowView slideshowView,
      @NonNull AppCompatTextView hintText, @NonNull ConstraintLayout footerLayout,
      @NonNull AppCompatImageView arrowImage, @NonNull AppCompatTextView actionText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cardView = cardView;
    this.ctaButton = ctaButton;
    this.switcher = switcher;
    this.topLayout = topLayout;
    this.bottomLayout = bottomLayout;
    this.previewImage = previewImage;
    this.configPicker = configPicker;
    this.closeImage = closeImage;
    this.titleText = titleText;
    this.frameTop = frameTop;
    this.frameBottom = frameBottom;
    this.overlayImage = overlayImage;
    this.cornerImage = cornerImage;
    this.subtitleText = subtitleText;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.guidelineTop = guidelineTop;
    this.guidelineBottom = guidelineBottom;
    this.iconImage = iconImage;
    this.captionText = captionText;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.secondSwitcher = secondSwitcher;
    this.badgeImage = badgeImage;
    this.emptyLayout = emptyLayout;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.seekBar = seekBar;
    this.sliderLayout = sliderLayout;
    this.divider = divider;
    this.separator = separator;
    this.slideshowView = slideshowView;
    this.hintText = hintText;
    this.footerLayout = footerLayout;
    this.arrowImage = arrowImage;
    this.actionText = actionText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlideshowPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container from which to create layout params for the
    // root, and false keeps the three-argument form from calling addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlideshowPickerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the flag only controls the addView call
    // below, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.slideshowPicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any inflated root, not only one from inflate; every required view must be found under
   * rootView, and a root that is not a ConstraintLayout fails once the views up to seekBar are
   * found.
   */
  @NonNull
  public static SlideshowPickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss, so when several views are absent
      // only the earliest is reported; reordering these blocks changes which id the error names.
      id = ViewIds.backButton;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view of another class at this id throws ClassCastException instead of taking the
      // missing-view path.
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.ctaButton;
      CBCTAShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = ViewIds.switcher;
      ViewSwitcher switcher = ViewBindings.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      id = ViewIds.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = ViewIds.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ViewIds.previewImage;
      // The same ViewIds.previewImage constant is bound to thumbnailImage in ItemBinding; here it
      // fills previewImage.
      AppCompatImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = ViewIds.configPicker;
      // Only the presence and class of this custom view are checked here, as with every other
      // lookup; bind sets nothing on it.
      ConfigurationPickerView configPicker = ViewBindings.findChildViewById(rootView, id);
      if (configPicker == null) {
        break missingId;
      }

      id = ViewIds.closeImage;
      AppCompatImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.frameTop;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = ViewIds.frameBottom;
      FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
      if (frameBottom == null) {
        break missingId;
      }

      id = ViewIds.overlayImage;
      AppCompatImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      id = ViewIds.cornerImage;
      AppCompatImageView cornerImage = ViewBindings.findChildViewById(rootView, id);
      if (cornerImage == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.guidelineStart;
      // Guidelines are resolved by the same child search as views, so each one must carry its own
      // id in the layout.
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = ViewIds.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = ViewIds.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = ViewIds.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = ViewIds.iconImage;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.captionText;
      AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      // bind only locates the RecyclerView and configures nothing on it.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.secondSwitcher;
      // A second ViewSwitcher under its own id, stored apart from switcher; if it is missing, the
      // error reports ViewIds.secondSwitcher.
      ViewSwitcher secondSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (secondSwitcher == null) {
        break missingId;
      }

      id = ViewIds.badgeImage;
      AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ViewIds.emptyLayout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = ViewIds.firstLabel;
      AppCompatTextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = ViewIds.secondLabel;
      AppCompatTextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = ViewIds.seekBar;
      // This is the same seek bar id that SeekBarBinding uses; here the seek bar is a descendant
      // of this root, while sliderLayout below is the root itself.
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The root is cast here instead of being searched for, so it needs no id of its own.
      ConstraintLayout sliderLayout = (ConstraintLayout) rootView;

      id = ViewIds.divider;
      // Declared as View, so any view class at ViewIds.divider passes; only a null result breaks
      // out.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = ViewIds.slideshowView;
      CBSlideshowView slideshowView = ViewBindings.findChildViewById(rootView, id);
      if (slideshowView == null) {
        break missingId;
      }

      id = ViewIds.hintText;
      // ViewIds.hintText is the id ItemBinding stores as titleText; here it is kept as hintText,
      // separate from this class's own titleText.
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ViewIds.footerLayout;
      // footerLayout is found by the id that ItemBinding stores as contentLayout; each binding
      // searches only under its own root.
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ViewIds.arrowImage;
      AppCompatImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = ViewIds.actionText;
      AppCompatTextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // Arguments must line up with the constructor's parameters; the root is cast again here, and
      // sliderLayout passes the same object a second time.
      return new SlideshowPickerBinding((ConstraintLayout) rootView, backButton, cardView, ctaButton,
          switcher, topLayout, bottomLayout, previewImage, configPicker, closeImage, titleText,
          frameTop, frameBottom, overlayImage, cornerImage, subtitleText, guidelineStart,
          guidelineEnd, guidelineTop, guidelineBottom, iconImage, captionText, contentLayout,
          recyclerView, secondSwitcher, badgeImage, emptyLayout, firstLabel, secondLabel, seekBar,
          sliderLayout, divider, separator, slideshowView, hintText, footerLayout, arrowImage,
          actionText);
    }
    // id holds the id set just before the failed lookup. For example, if every view through
    // seekBar is found but ViewIds.divider is absent, the message ends with divider's resource
    // name. getResourceName throws Resources.NotFoundException if id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers never get a partly
    // bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
