/*
 * Wraps one inflated purchase-screen layout so callers reach its child views through typed fields.
 * Both inflate overloads inflate the layout and pass the resulting root to bind. bind looks up
 * each required id in a fixed order, throws on the first one it cannot find, and only then calls
 * the private constructor. The root CoordinatorLayout fills two fields, rootLayout and
 * coordinator. Several fields carry names that differ from the ids and parameters that feed them,
 * so the constructor's assignments are the place to check which view lands where.
 */
package app.purchase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.purchase.PurchaseIds;
import com.garviria.renrenex.purchase.PurchaseLayouts;
import com.garviria.widget.dialog.HorizontalProgressDialog;
import com.garviria.widget.view.cta.CBCTAButton;

/**
 * View binding for the purchase screen layout.
 */
public final class PurchaseScreenBinding {

    /**
     * Private and exposed only through getRoot; it is the view passed to bind, cast to
     * CoordinatorLayout.
     */
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatImageView previewImage;
    /**
     * Receives the same rootView as rootLayout, so coordinator and getRoot() are one object, not a
     * nested coordinator.
     */
    @NonNull
    public final CoordinatorLayout coordinator;
    /**
     * Holds the child view found under PurchaseIds.screenProgressDialog. It is found like any
     * other child of the layout and stored under this name.
     */
    @NonNull
    public final HorizontalProgressDialog downloadingIndicator;
    @NonNull
    public final Guideline startGuideline;
    @NonNull
    public final Guideline endGuideline;
    @NonNull
    public final LinearLayout optionsLayout;
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final ConstraintLayout bodyLayout;
    @NonNull
    public final AppCompatTextView descriptionText;
    @NonNull
    public final AppCompatTextView priceText;
    @NonNull
    public final AppCompatTextView originalPriceText;
    @NonNull
    public final AppCompatTextView discountText;
    /**
     * Filled from the view under PurchaseIds.screenFootnote, which reaches the constructor as
     * footnoteText.
     */
    @NonNull
    public final AppCompatTextView termsOfUseText;
    @NonNull
    public final AppCompatImageView iconImage;
    @NonNull
    public final ConstraintLayout ctaLayout;
    @NonNull
    public final CBCTAButton ctaButton;
    /**
     * Filled from the view under PurchaseIds.screenCaption, which reaches the constructor as
     * captionText.
     */
    @NonNull
    public final AppCompatTextView policyText;
    @NonNull
    public final VideoView videoView;

    /**
     * Private, so instances come only from bind, after every view has been checked. The long run
     * of same-typed parameters, such as the five AppCompatTextView arguments in a row, means a
     * wrong order in the call from bind would compile silently and show text in the wrong place.
     */
    private PurchaseScreenBinding(
        @NonNull CoordinatorLayout rootLayout,
        @NonNull NestedScrollView scrollView,
        @NonNull ConstraintLayout contentLayout,
        @NonNull AppCompatTextView titleText,
        @NonNull AppCompatImageView previewImage,
        @NonNull CoordinatorLayout coordinatorLayout,
        @NonNull HorizontalProgressDialog progressDialog,
        @NonNull Guideline startGuideline,
        @NonNull Guideline endGuideline,
        @NonNull LinearLayout optionsLayout,
        @NonNull ConstraintLayout headerLayout,
        @NonNull ConstraintLayout bodyLayout,
        @NonNull AppCompatTextView descriptionText,
        @NonNull AppCompatTextView priceText,
        @NonNull AppCompatTextView originalPriceText,
        @NonNull AppCompatTextView discountText,
        @NonNull AppCompatTextView footnoteText,
        @NonNull AppCompatImageView iconImage,
        @NonNull ConstraintLayout ctaLayout,
        @NonNull CBCTAButton ctaButton,
        @NonNull AppCompatTextView captionText,
        @NonNull VideoView videoView
    ) {
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.previewImage = previewImage;
        this.coordinator = coordinatorLayout;
        this.downloadingIndicator = progressDialog;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.optionsLayout = optionsLayout;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.descriptionText = descriptionText;
        this.priceText = priceText;
        this.originalPriceText = originalPriceText;
        this.discountText = discountText;
        this.termsOfUseText = footnoteText;
        this.iconImage = iconImage;
        this.ctaLayout = ctaLayout;
        this.ctaButton = ctaButton;
        this.policyText = captionText;
        this.videoView = videoView;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PurchaseScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no container layout params and stays unattached. The
        // caller must add getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PurchaseScreenBinding inflate(
        @NonNull LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot is fixed at false, so inflate returns the layout's own root even when a
        // parent is given. The parent still supplies layout params, and the optional attach
        // happens explicitly below.
        View view = inflater.inflate(PurchaseLayouts.purchaseScreen, parent, false);
        // When attachToParent is true the parent must be non-null, since addView is invoked on it
        // without a check.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PurchaseScreenBinding bind(@NonNull View view) {
        // The shared id variable always holds the id being resolved, so each failure message names
        // exactly the view that was missing. For example, a layout lacking screenTitle passes the
        // scroll and content lookups, then throws with that id's resource name before the preview
        // is checked.
        int id = PurchaseIds.screenScroll;
        NestedScrollView scrollView = ViewBindings.findChildViewById(view, id);
        if (scrollView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenContent;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenTitle;
        AppCompatTextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenPreview;
        AppCompatImageView previewImage = ViewBindings.findChildViewById(view, id);
        if (previewImage == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        // The cast sits after the first four lookups, so a missing scroll, content, title or
        // preview view is reported before a wrongly typed root. A root that is not a
        // CoordinatorLayout throws ClassCastException here.
        CoordinatorLayout rootView = (CoordinatorLayout) view;

        id = PurchaseIds.screenProgressDialog;
        // The generic result of findChildViewById is cast on assignment, so a view with this id
        // but a different class throws ClassCastException rather than the missing-view message.
        HorizontalProgressDialog progressDialog = ViewBindings.findChildViewById(view, id);
        if (progressDialog == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenStartGuideline;
        Guideline startGuideline = ViewBindings.findChildViewById(view, id);
        if (startGuideline == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenEndGuideline;
        Guideline endGuideline = ViewBindings.findChildViewById(view, id);
        if (endGuideline == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenOptions;
        LinearLayout optionsLayout = ViewBindings.findChildViewById(view, id);
        if (optionsLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenHeader;
        ConstraintLayout headerLayout = ViewBindings.findChildViewById(view, id);
        if (headerLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenBody;
        ConstraintLayout bodyLayout = ViewBindings.findChildViewById(view, id);
        if (bodyLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenDescription;
        AppCompatTextView descriptionText = ViewBindings.findChildViewById(view, id);
        if (descriptionText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenPrice;
        AppCompatTextView priceText = ViewBindings.findChildViewById(view, id);
        if (priceText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenOriginalPrice;
        AppCompatTextView originalPriceText = ViewBindings.findChildViewById(view, id);
        if (originalPriceText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenDiscount;
        AppCompatTextView discountText = ViewBindings.findChildViewById(view, id);
        if (discountText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenFootnote;
        AppCompatTextView footnoteText = ViewBindings.findChildViewById(view, id);
        if (footnoteText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenIcon;
        AppCompatImageView iconImage = ViewBindings.findChildViewById(view, id);
        if (iconImage == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenCta;
        ConstraintLayout ctaLayout = ViewBindings.findChildViewById(view, id);
        if (ctaLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenCtaButton;
        // Like every lookup here, a null result ends bind at once with NullPointerException,
        // leaving the remaining ids (screenCaption and screenVideo) unchecked.
        CBCTAButton ctaButton = ViewBindings.findChildViewById(view, id);
        if (ctaButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenCaption;
        AppCompatTextView captionText = ViewBindings.findChildViewById(view, id);
        if (captionText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.screenVideo;
        VideoView videoView = ViewBindings.findChildViewById(view, id);
        if (videoView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        // Reached only when all twenty lookups succeed. rootView is passed in both the first and
        // sixth positions, which is how rootLayout and coordinator end up sharing it.
        return new PurchaseScreenBinding(
            rootView,
            scrollView,
            contentLayout,
            titleText,
            previewImage,
            rootView,
            progressDialog,
            startGuideline,
            endGuideline,
            optionsLayout,
            headerLayout,
            bodyLayout,
            descriptionText,
            priceText,
            originalPriceText,
            discountText,
            footnoteText,
            iconImage,
            ctaLayout,
            ctaButton,
            captionText,
            videoView
        );
    }
}
