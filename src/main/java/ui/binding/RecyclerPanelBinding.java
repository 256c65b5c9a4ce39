/*
 * Binds the recycler panel layout: a FrameLayout root with a RecyclerView, a ConstraintLayout, an
 * included card bound through IconLabelCardBinding, and a text view. inflate creates the tree and
 * calls bind, which looks up four ids in order. For the included card, bind finds the view and
 * hands it to IconLabelCardBinding.bind, storing that nested binding instead of the raw view. The
 * first id that resolves to null is named in the thrown NullPointerException.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import binding.IconLabelCardBinding;
import res.LayoutIds;
import res.ViewIds;

public final class RecyclerPanelBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;

    /**
     * Holds a nested binding rather than a view, so the card's children are reached through it.
     */
    @NonNull
    public final binding.IconLabelCardBinding included;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView textView;

    private RecyclerPanelBinding(@NonNull FrameLayout rootView, @NonNull androidx.recyclerview.widget.RecyclerView recyclerView,
                                 @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintLayout, @NonNull binding.IconLabelCardBinding included,
                                 @NonNull androidx.appcompat.widget.AppCompatTextView textView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.constraintLayout = constraintLayout;
        this.included = included;
        this.textView = textView;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static RecyclerPanelBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root;
        root = inflater.inflate(LayoutIds.recyclerPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerPanelBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            id = ViewIds.panelRecycler;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = ViewIds.contentLayout;
                androidx.constraintlayout.widget.ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
                if (constraintLayout != null) {
                    id = ViewIds.includedCard;
                    // Found as a plain View because only its presence is checked here; its typed
                    // children come from the nested bind call next.
                    View included = ViewBindings.findChildViewById(rootView, id);
                    if (included != null) {
                        // The nested bind runs before the labelText lookup, so anything it throws
                        // surfaces before a missing labelText would be reported.
                        binding.IconLabelCardBinding binding = IconLabelCardBinding.bind(included);
                        id = ViewIds.labelText;
                        androidx.appcompat.widget.AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
                        if (textView != null) {
                            return new RecyclerPanelBinding((FrameLayout) rootView, recyclerView, constraintLayout,
                                    binding, textView);
                        }
                    }
                }
            }
            // id still names the lookup that returned null; for example, a panel lacking
            // includedCard reports ViewIds.includedCard and never reaches the nested bind.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
