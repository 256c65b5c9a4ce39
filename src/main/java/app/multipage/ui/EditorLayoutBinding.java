/*
 * Binds the editor_layout view tree to typed fields for the editor screen. inflate builds the tree
 * from the layout and passes it to bind. bind looks up each child in a fixed order and stops at
 * the first null, reporting that child's resource name in a NullPointerException. The loading
 * overlay child is wrapped in its own EditorLoadingOverlayBinding, whose bind runs the same checks
 * one level down. One found view is stored in two fields, so the binding has one more view field
 * than it has lookups.
 */
package app.multipage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.multipage.ui.EditorLoadingOverlayBinding;
import com.garviria.renrenex.collageview.CollageView;
import com.garviria.renrenex.editor.view.PageIndicatorView;
import com.garviria.renrenex.editor.view.menu.AdderBarView;
import com.garviria.renrenex.editor.view.menu.EditorToolBarView;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the editor_layout layout.
 */
public final class EditorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as collageCanvas; both are set from a single lookup in bind.
   */
  @NonNull
  public final CollageView collageView;

  @NonNull
  public final CollageView collageCanvas;

  @NonNull
  public final View canvasArea;

  @NonNull
  public final View optionButton;

  @NonNull
  public final View dimOverlay;

  /**
   * This is a nested binding over the loading_overlay child, not a View. Its root is that child,
   * and its own fields are its children.
   */
  @NonNull
  public final EditorLoadingOverlayBinding loadingOverlay;

  @NonNull
  public final TextView txtTapAnywhere;

  @NonNull
  public final ConstraintLayout pickerContainer;

  @NonNull
  public final View saveOptionsPanel;

  @NonNull
  public final View headerBar;

  @NonNull
  public final View btnDiscard;

  @NonNull
  public final View btnSave;

  @NonNull
  public final View btnCancel;

  @NonNull
  public final EditorToolBarView toolbar;

  @NonNull
  public final AdderBarView adderBar;

  @NonNull
  public final PageIndicatorView pageIndicatorView;

  /**
   * This holds the stub itself. Once the stub is inflated, Android replaces it in the tree, so
   * this reference no longer sits in the hierarchy.
   */
  @NonNull
  public final ViewStub editorHelpStub;

  @NonNull
  public final Guideline guideToolbarBottom;

  @NonNull
  public final Guideline guideParentBottom;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null.
   */
  private EditorLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull CollageView collageView, @NonNull CollageView collageCanvas, @NonNull View canvasArea, @NonNull View optionButton, @NonNull View dimOverlay, @NonNull EditorLoadingOverlayBinding loadingOverlay, @NonNull TextView txtTapAnywhere, @NonNull ConstraintLayout pickerContainer, @NonNull View saveOptionsPanel, @NonNull View headerBar, @NonNull View btnDiscard, @NonNull View btnSave, @NonNull View btnCancel, @NonNull EditorToolBarView toolbar, @NonNull AdderBarView adderBar, @NonNull PageIndicatorView pageIndicatorView, @NonNull ViewStub editorHelpStub, @NonNull Guideline guideToolbarBottom, @NonNull Guideline guideParentBottom) {
    this.rootView = rootView;
    this.collageView = collageView;
    this.collageCanvas = collageCanvas;
    this.canvasArea = canvasArea;
    this.optionButton = optionButton;
    this.dimOverlay = dimOverlay;
    this.loadingOverlay = loadingOverlay;
    this.txtTapAnywhere = txtTapAnywhere;
    this.pickerContainer = pickerContainer;
    this.saveOptionsPanel = saveOptionsPanel;
    this.headerBar = headerBar;
    this.btnDiscard = btnDiscard;
    this.btnSave = btnSave;
    this.btnCancel = btnCancel;
    this.toolbar = toolbar;
    this.adderBar = adderBar;
    this.pageIndicatorView = pageIndicatorView;
    this.editorHelpStub = editorHelpStub;
    this.guideToolbarBottom = guideToolbarBottom;
    this.guideParentBottom = guideParentBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorLayoutBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false here and calling addView below keeps inflation the same whether or not the
    // caller wants the view attached.
    View root = inflater.inflate(R.layout.editor_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The activity calls the editor's canvas collageView, the presenter collageCanvas: one view.
      id = R.id.collage_canvas;
      CollageView collageCanvas = ViewBindings.findChildViewById(rootView, id);
      if (collageCanvas == null) {
        break missingId;
      }
      // Both fields alias one object, so listeners or state set through either name affect the
      // same view.
      CollageView collageView = collageCanvas;
      id = R.id.canvas_area;
      View canvasArea = ViewBindings.findChildViewById(rootView, id);
      if (canvasArea == null) {
        break missingId;
      }
      id = R.id.option_button;
      View optionButton = ViewBindings.findChildViewById(rootView, id);
      if (optionButton == null) {
        break missingId;
      }
      id = R.id.dim_overlay;
      View dimOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dimOverlay == null) {
        break missingId;
      }
      id = R.id.loading_overlay;
      // The overlay is found first as a plain View, so if it is absent, the error names
      // loading_overlay itself.
      View loadingOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlayView == null) {
        break missingId;
      }
      // The nested bind checks the overlay's own children and throws with their ids. A failure
      // there escapes this method without reaching the message below.
      EditorLoadingOverlayBinding loadingOverlay = EditorLoadingOverlayBinding.bind(loadingOverlayView);
      id = R.id.txt_tap_anywhere;
      TextView txtTapAnywhere = ViewBindings.findChildViewById(rootView, id);
      if (txtTapAnywhere == null) {
        break missingId;
      }
      id = R.id.picker_container;
      ConstraintLayout pickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pickerContainer == null) {
        break missingId;
      }
      id = R.id.save_options_panel;
      View saveOptionsPanel = ViewBindings.findChildViewById(rootView, id);
      if (saveOptionsPanel == null) {
        break missingId;
      }
      id = R.id.header_bar;
      View headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }
      id = R.id.btn_discard;
      View btnDiscard = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscard == null) {
        break missingId;
      }
      id = R.id.btn_save;
      View btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }
      id = R.id.btn_cancel;
      View btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }
      id = R.id.toolbar;
      EditorToolBarView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.adder_bar;
      AdderBarView adderBar = ViewBindings.findChildViewById(rootView, id);
      if (adderBar == null) {
        break missingId;
      }
      id = R.id.page_indicator_view;
      PageIndicatorView pageIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicatorView == null) {
        break missingId;
      }
      id = R.id.editor_help_stub;
      // Because this is looked up as a ViewStub, bind must run while the stub is still in the
      // tree, before anything inflates it.
      ViewStub editorHelpStub = ViewBindings.findChildViewById(rootView, id);
      if (editorHelpStub == null) {
        break missingId;
      }
      id = R.id.guide_toolbar_bottom;
      // Guidelines are looked up like any other child, so a layout without them fails here even
      // though they draw nothing.
      Guideline guideToolbarBottom = ViewBindings.findChildViewById(rootView, id);
      if (guideToolbarBottom == null) {
        break missingId;
      }
      id = R.id.guide_parent_bottom;
      Guideline guideParentBottom = ViewBindings.findChildViewById(rootView, id);
      if (guideParentBottom == null) {
        break missingId;
      }
      // The cast assumes the root of editor_layout is a ConstraintLayout. collageView is passed as
      // the alias of collageCanvas.
      return new EditorLayoutBinding((ConstraintLayout) rootView, collageView, collageCanvas, canvasArea, optionButton, dimOverlay, loadingOverlay, txtTapAnywhere, pickerContainer, saveOptionsPanel, headerBar, btnDiscard, btnSave, btnCancel, toolbar, adderBar, pageIndicatorView, editorHelpStub, guideToolbarBottom, guideParentBottom);
    }
    // This is reached only through a break, with id holding the lookup that failed. For example,
    // if toolbar and adder_bar are both missing, toolbar is reported because it is looked up
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
