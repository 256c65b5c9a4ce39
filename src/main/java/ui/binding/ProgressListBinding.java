/*
 * Binds the progress list layout: a ConstraintLayout root with a list, a horizontal progress
 * dialog view, an included progress bar layout, a warning bar and a divider. inflate builds the
 * tree from LayoutIds.progress_list_layout and passes it to bind, which looks up the children in
 * order. The included layout is wrapped in its own ProgressBinding, so this binding holds a nested
 * binding rather than the raw view. A missing child stops bind with an exception naming its id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import binding.ProgressBinding;

import com.garviria.widget.dialog.HorizontalProgressDialog;
import com.garviria.widget.view.NoInternetWarningBar;

import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ProgressListBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView list;

    /**
     * A plain View with no cast, so any view type under its id is accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final HorizontalProgressDialog progressDialog;

    @NonNull
    public final ProgressBinding includedBar;

    @NonNull
    public final NoInternetWarningBar warningBar;

    /**
     * Parameter order differs from field order, with divider last, so a call must follow this
     * signature rather than the declarations; only bind calls it.
     */
    private ProgressListBinding(
            @NonNull ConstraintLayout rootView, @NonNull RecyclerView list,
            @NonNull HorizontalProgressDialog progressDialog, @NonNull ProgressBinding includedBar,
            @NonNull NoInternetWarningBar warningBar, @NonNull View divider
    ) {
        this.rootView = rootView;
        this.list = list;
        this.progressDialog = progressDialog;
        this.includedBar = includedBar;
        this.warningBar = warningBar;
        this.divider = divider;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ProgressListBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent
    ) {
        // Returns the layout root rather than parent because attachToParent is false here;
        // attaching follows by hand and needs a non-null parent.
        View root = inflater.inflate(LayoutIds.progress_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressListBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        missingId:
        {
            id = ViewIds.item_list;
            RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ViewIds.progress_dialog;
            HorizontalProgressDialog progressDialog = (HorizontalProgressDialog) ViewBindings.findChildViewById(rootView, id);
            if (progressDialog == null) {
                break missingId;
            }

            id = ViewIds.included_bar;
            // Fetched as a plain View because it is the root of an included layout and is handed
            // whole to ProgressBinding.bind below.
            View includedBar = ViewBindings.findChildViewById(rootView, id);
            if (includedBar == null) {
                break missingId;
            }
            // The nested binding is built as soon as the included view is found, before the
            // warning bar and divider are checked; the suffixed name keeps the raw view and its
            // binding apart.
            ProgressBinding includedBar_ = ProgressBinding.bind(includedBar);

            id = ViewIds.warning_bar;
            NoInternetWarningBar warningBar = (NoInternetWarningBar) ViewBindings.findChildViewById(rootView, id);
            if (warningBar == null) {
                break missingId;
            }

            id = ViewIds.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // Passes the nested binding, not the raw included view, into the includedBar field.
            return new ProgressListBinding((ConstraintLayout) rootView, list, progressDialog, includedBar_, warningBar, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // id still holds the last id tried, for example ViewIds.warning_bar when that is the first
        // child absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
