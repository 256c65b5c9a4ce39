/*
 * Binds the preview pager screen: a FrameLayout root holding a header, a CBCTAButton, an
 * ElasticDragDismissLayout, two ImageViews, a ProgressBar, a content frame, an info layout and a
 * ViewPager. Either inflate overload produces the tree and then calls bind, which runs ten id
 * lookups as a nested chain and constructs the binding only when all ten return views. The first
 * missing view stops the chain, and its resource name goes into the NullPointerException message.
 * Every field is final, so one instance keeps the same view references for its lifetime.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.ElasticDragDismissLayout;
import com.garviria.widget.view.cta.CBCTAButton;

import res.LayoutIds;
import res.ViewIds;

public final class PreviewPagerBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleView;

    @NonNull
    public final com.garviria.widget.view.cta.CBCTAButton actionButton;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconView;

    @NonNull
    public final com.garviria.widget.view.ElasticDragDismissLayout dismissLayout;

    /**
     * previewImage and overlayImage are both plain ImageViews, told apart only by their ids
     * previewImage and overlayImage.
     */
    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final ImageView overlayImage;

    /**
     * Filled from ViewIds.pageContentLayout; ElasticListBinding keeps the same id in a field named
     * contentLayout.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout infoLayout;

    @NonNull
    public final androidx.viewpager.widget.ViewPager pager;

    private PreviewPagerBinding(@NonNull FrameLayout rootView, @NonNull androidx.appcompat.widget.AppCompatTextView titleView,
                                @NonNull CBCTAButton actionButton, @NonNull androidx.appcompat.widget.AppCompatImageView iconView,
                                @NonNull ElasticDragDismissLayout dismissLayout, @NonNull ImageView previewImage,
                                @NonNull ProgressBar progressBar, @NonNull FrameLayout contentFrame,
                                @NonNull ImageView overlayImage, @NonNull androidx.constraintlayout.widget.ConstraintLayout infoLayout,
                                @NonNull androidx.viewpager.widget.ViewPager pager) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.dismissLayout = dismissLayout;
        this.previewImage = previewImage;
        this.progressBar = progressBar;
        this.contentFrame = contentFrame;
        this.overlayImage = overlayImage;
        this.infoLayout = infoLayout;
        this.pager = pager;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PreviewPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with false leaves the root detached and without layout params derived from
        // a parent; the caller attaches it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreviewPagerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root;
        // The inflater is told not to attach, so attaching, when requested, goes through addView
        // below; a true flag with a null parent throws there.
        root = inflater.inflate(LayoutIds.previewPager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreviewPagerBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            id = ViewIds.headerTitle;
            androidx.appcompat.widget.AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = ViewIds.ctaButton;
                // A null result here reports ctaButton, even though headerTitle above resolved,
                // because id was reassigned just before this lookup.
                CBCTAButton actionButton = ViewBindings.findChildViewById(rootView, id);
                if (actionButton != null) {
                    id = ViewIds.headerIcon;
                    androidx.appcompat.widget.AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
                    if (iconView != null) {
                        id = ViewIds.dragDismissLayout;
                        ElasticDragDismissLayout dismissLayout = ViewBindings.findChildViewById(rootView, id);
                        if (dismissLayout != null) {
                            id = ViewIds.previewImage;
                            ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
                            if (previewImage != null) {
                                id = ViewIds.progressBar;
                                ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                                if (progressBar != null) {
                                    id = ViewIds.contentFrame;
                                    FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
                                    if (contentFrame != null) {
                                        id = ViewIds.overlayImage;
                                        ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
                                        if (overlayImage != null) {
                                            id = ViewIds.pageContentLayout;
                                            androidx.constraintlayout.widget.ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (infoLayout != null) {
                                                // pager is the last id checked, so a layout missing
                                                // it is reported only after the nine earlier views
                                                // have all been found.
                                                id = ViewIds.pager;
                                                androidx.viewpager.widget.ViewPager pager = ViewBindings.findChildViewById(rootView, id);
                                                if (pager != null) {
                                                    // The root is cast to FrameLayout; a root of another
                                                    // type throws ClassCastException after all ten
                                                    // lookups have already run.
                                                    return new PreviewPagerBinding((FrameLayout) rootView, titleView,
                                                            actionButton, iconView, dismissLayout, previewImage, progressBar,
                                                            contentFrame, overlayImage, infoLayout, pager);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Falls through here on any null lookup, with id holding that lookup's id. For
            // example, it holds ViewIds.contentFrame when the content frame alone is missing, and
            // overlayImage, pageContentLayout and pager are left unchecked.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
