/*
 * Binds the views of the share menu layout to typed fields, so callers can reach each child
 * without calling findViewById themselves. A caller either inflates the layout through one of the
 * two inflate methods, which hand the new root to bind, or passes an already inflated root
 * straight to bind. bind looks up each required child by ID in a fixed order. If all are found, it
 * passes them to the private constructor, which stores them in public final fields. If a child is
 * missing, bind stops at the first gap and throws with that child's resource name, so it only ever
 * returns a complete binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.collageview.CollageView;
import com.garviria.renrenex.multipage.MultiPageViewPager;
import com.garviria.widget.view.SaveProgressIndicator;
import com.garviria.widget.view.cta.CBCTAShadowButton;

/**
 * Holds one reference per required child of the layout, plus the root. Every field is final and is
 * assigned once in the private constructor. bind reaches that constructor only after each lookup
 * returned non-null, so a constructed instance never holds a null view.
 */
public final class ShareMenuBinding {
  /**
   * The layout root, kept private and exposed through getRoot. bind passes the same object here
   * and as containerLayout, so both fields refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatImageView doneButton;

  @NonNull
  public final AppCompatButton editButton;

  @NonNull
  public final FrameLayout editLayout;

  @NonNull
  public final CBCTAShadowButton removeWatermarkButton;

  /**
   * Share target cards. Each is paired by name with a label field of the same prefix further down,
   * but nothing in this class links a card to its label.
   */
  @NonNull
  public final CardView facebookButton;

  @NonNull
  public final CardView facebookMessengerButton;

  @NonNull
  public final CardView gmailButton;

  @NonNull
  public final CardView instagramButton;

  @NonNull
  public final CardView nativePrintButton;

  @NonNull
  public final CardView othersButton;

  @NonNull
  public final CardView renrenexButton;

  @NonNull
  public final CardView whatsappButton;

  @NonNull
  public final FrameLayout carouselContainer;

  /**
   * Declared and cast as MultiPageViewPager, whatever the field name suggests, so callers get this
   * type and not a RecyclerView.
   */
  @NonNull
  public final MultiPageViewPager carouselRecyclerView;

  @NonNull
  public final CollageView collageView;

  /**
   * Guidelines are required like any other child, so removing one from the layout makes bind
   * throw, whether or not the field is read anywhere.
   */
  @NonNull
  public final Guideline marginLeftGuideline;

  @NonNull
  public final Guideline marginRightGuideline;

  @NonNull
  public final Guideline previewBottomGuideline;

  @NonNull
  public final Guideline previewCollageBottomGuideline;

  @NonNull
  public final Guideline toolBarBottomGuideline;

  @NonNull
  public final AppCompatTextView facebookLabel;

  @NonNull
  public final AppCompatTextView facebookMessengerLabel;

  @NonNull
  public final AppCompatTextView gmailLabel;

  @NonNull
  public final AppCompatTextView instagramLabel;

  @NonNull
  public final AppCompatTextView nativePrintLabel;

  @NonNull
  public final AppCompatTextView othersLabel;

  @NonNull
  public final AppCompatTextView renrenexLabel;

  @NonNull
  public final AppCompatTextView whatsappLabel;

  /**
   * The same ConstraintLayout object as rootView. bind fills it by casting the root rather than by
   * an ID lookup, so it needs no ID of its own.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final LinearLayout shareTargetsList;

  @NonNull
  public final FrameLayout outputOptionContainer;

  @NonNull
  public final AppCompatImageView previewPlayButton;

  @NonNull
  public final FrameLayout previewView;

  @NonNull
  public final SaveProgressIndicator saveProgressIndicator;

  /**
   * The six Space fields are required in the same way: bind looks each one up by its own ID and
   * throws if one is absent.
   */
  @NonNull
  public final Space spaceA;

  @NonNull
  public final Space spaceB;

  @NonNull
  public final Space spaceC;

  @NonNull
  public final Space spaceW;

  @NonNull
  public final Space spaceX;

  @NonNull
  public final Space spaceY;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final ConstraintLayout toolbarPreview;

  /**
   * Typed as plain View, so any view class in the layout satisfies the lookup, and callers that
   * need a specific subtype must cast it themselves.
   */
  @NonNull
  public final View watermarkClickable;

  @NonNull
  public final AppCompatImageView watermarkImage;

  /**
   * Only bind calls this constructor, passing arguments by position in this exact order. Many
   * neighbours share a type, such as the eight CardView buttons and the AppCompatTextView labels.
   * Swapping two of them at the call site still compiles but wires each field to the wrong view,
   * so keep the parameter list, the assignments and the call in bind in step.
   */
  private ShareMenuBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView backButton,
      @NonNull AppCompatImageView closeButton, @NonNull AppCompatImageView doneButton,
      @NonNull AppCompatButton editButton, @NonNull FrameLayout editLayout,
      @NonNull CBCTAShadowButton removeWatermarkButton, @NonNull CardView facebookButton,
      @NonNull CardView facebookMessengerButton, @NonNull CardView gmailButton,
      @NonNull CardView instagramButton, @NonNull CardView nativePrintButton,
      @NonNull CardView othersButton, @NonNull CardView renrenexButton,
      @NonNull CardView whatsappButton, @NonNull FrameLayout carouselContainer,
      @NonNull MultiPageViewPager carouselRecyclerView, @NonNull CollageView collageView,
      @NonNull Guideline marginLeftGuideline, @NonNull Guideline marginRightGuideline,
      @NonNull Guideline previewBottomGuideline, @NonNull Guideline previewCollageBottomGuideline,
      @NonNull Guideline toolBarBottomGuideline, @NonNull AppCompatTextView facebookLabel,
      @NonNull AppCompatTextView facebookMessengerLabel, @NonNull AppCompatTextView gmailLabel,
      @NonNull AppCompatTextView instagramLabel, @NonNull AppCompatTextView nativePrintLabel,
      @NonNull AppCompatTextView othersLabel, @NonNull AppCompatTextView renrenexLabel,
      @NonNull AppCompatTextView whatsappLabel, @NonNull ConstraintLayout containerLayout,
      @NonNull LinearLayout shareTargetsList, @NonNull FrameLayout outputOptionContainer,
      @NonNull AppCompatImageView previewPlayButton, @NonNull FrameLayout previewView,
      @NonNull SaveProgressIndicator saveProgressIndicator, @NonNull Space spaceA,
      @NonNull Space spaceB, @NonNull Space spaceC, @NonNull Space spaceW, @NonNull Space spaceX,
      @NonNull Space spaceY, @NonNull AppCompatTextView titleTextView,
      @NonNull ConstraintLayout toolbarPreview, @NonNull View watermarkClickable,
      @NonNull AppCompatImageView watermarkImage) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.doneButton = doneButton;
    this.editButton = editButton;
    this.editLayout = editLayout;
    this.removeWatermarkButton = removeWatermarkButton;
    this.facebookButton = facebookButton;
    this.facebookMessengerButton = facebookMessengerButton;
    this.gmailButton = gmailButton;
    this.instagramButton = instagramButton;
    this.nativePrintButton = nativePrintButton;
    this.othersButton = othersButton;
    this.renrenexButton = renrenexButton;
    this.whatsappButton = whatsappButton;
    this.carouselContainer = carouselContainer;
    this.carouselRecyclerView = carouselRecyclerView;
    this.collageView = collageView;
    this.marginLeftGuideline = marginLeftGuideline;
    this.marginRightGuideline = marginRightGuideline;
    this.previewBottomGuideline = previewBottomGuideline;
    this.previewCollageBottomGuideline = previewCollageBottomGuideline;
    this.toolBarBottomGuideline = toolBarBottomGuideline;
    this.facebookLabel = facebookLabel;
    this.facebookMessengerLabel = facebookMessengerLabel;
    this.gmailLabel = gmailLabel;
    this.instagramLabel = instagramLabel;
    this.nativePrintLabel = nativePrintLabel;
    this.othersLabel = othersLabel;
    this.renrenexLabel = renrenexLabel;
    this.whatsappLabel = whatsappLabel;
    this.containerLayout = containerLayout;
    this.shareTargetsList = shareTargetsList;
    this.outputOptionContainer = outputOptionContainer;
    this.previewPlayButton = previewPlayButton;
    this.previewView = previewView;
    this.saveProgressIndicator = saveProgressIndicator;
    this.spaceA = spaceA;
    this.spaceB = spaceB;
    this.spaceC = spaceC;
    this.spaceW = spaceW;
    this.spaceX = spaceX;
    this.spaceY = spaceY;
    this.titleTextView = titleTextView;
    this.toolbarPreview = toolbarPreview;
    this.watermarkClickable = watermarkClickable;
    this.watermarkImage = watermarkImage;
  }

  /**
   * Returns the view that was passed to bind. For the inflate methods that is the freshly inflated
   * layout root, never the parent it may have been added to.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. With a null parent, the inflater has no ViewGroup
   * from which to build layout parameters, so the root's layout_ attributes in the XML are
   * dropped. Callers that need them should use the three-argument overload with a parent.
   */
  @NonNull
  public static ShareMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareMenuBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attachment is always passed as false here, even when the caller asked for it, because
    // LayoutInflater returns the parent instead of the new layout when it attaches. Inflating
    // detached returns the layout root that bind needs, and a non-null parent is still used to
    // build the root's layout parameters.
    View root = inflater.inflate(com.garviria.renrenex.google_beta.R.layout.fragment_share_menu,
        parent, false);
    // Attachment is done by hand after inflation, so parent must be non-null whenever
    // attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still throw if the inflated layout lacks a required child. In that case, when
    // attachToParent was true, the root has already been added to parent.
    return bind(root);
  }

  /**
   * Builds a binding from an existing root, which must be a ConstraintLayout with every required
   * child among its descendants. The lookups run top to bottom, and the method returns from inside
   * the labeled block only when all of them succeed; any failure falls through to the exception
   * after the block.
   */
  @NonNull
  public static ShareMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so the first missing view can be reported by name.
    int id;
    // A labeled block rather than a loop: break missingId jumps straight to the statement after
    // the block and skips the return, with id still holding the ID that just failed.
    missingId: {
      id = com.garviria.renrenex.google_beta.R.id.btn_back;
      // findChildViewById searches the root's descendants and yields null when no view has the ID,
      // which is the case each check below tests. If a view with the ID exists but is of another
      // class, the assignment throws ClassCastException instead of taking the break.
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_close;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_done;
      AppCompatImageView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // Example: if btn_back, btn_close and btn_done are found but btn_edit is not, id equals
      // R.id.btn_edit when the break runs. The exception message then names btn_edit, and no later
      // lookup is attempted.
      id = com.garviria.renrenex.google_beta.R.id.btn_edit;
      AppCompatButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_edit_layout;
      FrameLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_remove_watermark;
      CBCTAShadowButton removeWatermarkButton = ViewBindings.findChildViewById(rootView, id);
      if (removeWatermarkButton == null) {
        break missingId;
      }

      // The share target cards are looked up before their labels, so a layout missing both a card
      // and its label reports the card, since it comes first.
      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_facebook;
      CardView facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_facebook_messenger;
      CardView facebookMessengerButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookMessengerButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_gmail;
      CardView gmailButton = ViewBindings.findChildViewById(rootView, id);
      if (gmailButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_instagram;
      CardView instagramButton = ViewBindings.findChildViewById(rootView, id);
      if (instagramButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_native_print;
      CardView nativePrintButton = ViewBindings.findChildViewById(rootView, id);
      if (nativePrintButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_others;
      CardView othersButton = ViewBindings.findChildViewById(rootView, id);
      if (othersButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_renrenex;
      CardView renrenexButton = ViewBindings.findChildViewById(rootView, id);
      if (renrenexButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.btn_share_to_whatsapp;
      CardView whatsappButton = ViewBindings.findChildViewById(rootView, id);
      if (whatsappButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.carousel_container;
      FrameLayout carouselContainer = ViewBindings.findChildViewById(rootView, id);
      if (carouselContainer == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.carousel_recyclerview;
      MultiPageViewPager carouselRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (carouselRecyclerView == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.collage_view;
      CollageView collageView = ViewBindings.findChildViewById(rootView, id);
      if (collageView == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.guideline_margin_left;
      Guideline marginLeftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (marginLeftGuideline == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.guideline_margin_right;
      Guideline marginRightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (marginRightGuideline == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.guideline_preview_bottom;
      Guideline previewBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (previewBottomGuideline == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.guideline_preview_collage_bottom;
      Guideline previewCollageBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (previewCollageBottomGuideline == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.guideline_tool_bar_bottom;
      Guideline toolBarBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (toolBarBottomGuideline == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_facebook;
      AppCompatTextView facebookLabel = ViewBindings.findChildViewById(rootView, id);
      if (facebookLabel == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_facebook_messenger;
      AppCompatTextView facebookMessengerLabel = ViewBindings.findChildViewById(rootView, id);
      if (facebookMessengerLabel == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_gmail;
      AppCompatTextView gmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (gmailLabel == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_instagram;
      AppCompatTextView instagramLabel = ViewBindings.findChildViewById(rootView, id);
      if (instagramLabel == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_native_print;
      AppCompatTextView nativePrintLabel = ViewBindings.findChildViewById(rootView, id);
      if (nativePrintLabel == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_others;
      AppCompatTextView othersLabel = ViewBindings.findChildViewById(rootView, id);
      if (othersLabel == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_renrenex;
      AppCompatTextView renrenexLabel = ViewBindings.findChildViewById(rootView, id);
      if (renrenexLabel == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.label_share_to_whatsapp;
      AppCompatTextView whatsappLabel = ViewBindings.findChildViewById(rootView, id);
      if (whatsappLabel == null) {
        break missingId;
      }

      // containerLayout is taken from the root itself by a cast, not looked up. The cast comes
      // after the thirty earlier lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here only if all of those succeeded; otherwise the missing-view
      // exception is thrown first.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = com.garviria.renrenex.google_beta.R.id.layout_share_targets_list;
      LinearLayout shareTargetsList = ViewBindings.findChildViewById(rootView, id);
      if (shareTargetsList == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.output_option_container;
      FrameLayout outputOptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (outputOptionContainer == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.previewPlayButton;
      AppCompatImageView previewPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (previewPlayButton == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.preview_view;
      FrameLayout previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.save_progress_indicator;
      SaveProgressIndicator saveProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (saveProgressIndicator == null) {
        break missingId;
      }

      // These lookups assign to androidx.legacy.widget.Space, so each of the six views in the
      // layout must be an instance of that class for the implicit cast to succeed.
      id = com.garviria.renrenex.google_beta.R.id.space_a;
      Space spaceA = ViewBindings.findChildViewById(rootView, id);
      if (spaceA == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.space_b;
      Space spaceB = ViewBindings.findChildViewById(rootView, id);
      if (spaceB == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.space_c;
      Space spaceC = ViewBindings.findChildViewById(rootView, id);
      if (spaceC == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.space_w;
      Space spaceW = ViewBindings.findChildViewById(rootView, id);
      if (spaceW == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.space_x;
      Space spaceX = ViewBindings.findChildViewById(rootView, id);
      if (spaceX == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.space_y;
      Space spaceY = ViewBindings.findChildViewById(rootView, id);
      if (spaceY == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.title_text_view;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.toolbar_preview;
      ConstraintLayout toolbarPreview = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPreview == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.watermark_clickable;
      View watermarkClickable = ViewBindings.findChildViewById(rootView, id);
      if (watermarkClickable == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.watermark_image;
      AppCompatImageView watermarkImage = ViewBindings.findChildViewById(rootView, id);
      if (watermarkImage == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again for the rootView
      // argument, which cannot fail at this point because the same cast already succeeded for
      // containerLayout.
      return new ShareMenuBinding((ConstraintLayout) rootView, backButton, closeButton, doneButton,
          editButton, editLayout, removeWatermarkButton, facebookButton, facebookMessengerButton,
          gmailButton, instagramButton, nativePrintButton, othersButton, renrenexButton,
          whatsappButton, carouselContainer, carouselRecyclerView, collageView, marginLeftGuideline,
          marginRightGuideline, previewBottomGuideline, previewCollageBottomGuideline,
          toolBarBottomGuideline, facebookLabel, facebookMessengerLabel, gmailLabel,
          instagramLabel, nativePrintLabel, othersLabel, renrenexLabel, whatsappLabel,
          containerLayout, shareTargetsList, outputOptionContainer, previewPlayButton, previewView,
          saveProgressIndicator, spaceA, spaceB, spaceC, spaceW, spaceX, spaceY, titleTextView,
          toolbarPreview, watermarkClickable, watermarkImage);
    }
    // getResourceName turns the numeric ID back into its full resource name, in the form
    // package:id/entry, so the message points at the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException reports the first missing view, so a layout lacking one of these
    // children fails here at bind time rather than leaving a null field to be found later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
