package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.DynamicHeightImageView;

import res.LayoutIds;
import res.ViewIds;

/**
 * ImageCardBinding — ViewBinding cho layout ImageCard.
 */
public final class ImageCardBinding {

    // ROOT VIEW
    @NonNull
    private final ConstraintLayout rootView;

    // TOP CARD
    @NonNull
    public final CardView topCard;

    /**
     * PHOTO VIEW: DynamicHeightImageView.
     */
    @NonNull
    public final DynamicHeightImageView photoView;

    /**
     * BADGE ICON.
     */
    @NonNull
    public final AppCompatImageView badgeIcon;

    /**
     * BOTTOM CARD.
     */
    @NonNull
    public final CardView bottomCard;

    /**
     * The constructor is private, so bind is the only way in, and bind passes it only non-null
     * views.
     */
    private ImageCardBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull CardView topCard,
        @NonNull DynamicHeightImageView photoView,
        @NonNull AppCompatImageView badgeIcon,
        @NonNull CardView bottomCard
    ) {
        this.rootView = rootView;
        this.topCard = topCard;
        this.photoView = photoView;
        this.badgeIcon = badgeIcon;
        this.bottomCard = bottomCard;
    }

    /**
     * BIND từ layout đã có sẵn (root view). Kiểm tra tất cả id bắt buộc.
     * Nếu thiếu bất kỳ id nào → NPE với thông báo chuẩn.
     */
    @NonNull
    public static ImageCardBinding bind(@NonNull View view) {
        // id must be assigned before each lookup, because the message below reads its last value.
        int id;

        // 1. Top card
        id = ViewIds.topCard;
        CardView topCard = (CardView) ViewBindings.findChildViewById(view, id);
        if (topCard != null) {
            // 2. Photo view
            id = ViewIds.photoView;
            // A view found under photoView that is not a DynamicHeightImageView throws
            // ClassCastException here, not the NullPointerException below.
            DynamicHeightImageView photoView = (DynamicHeightImageView) ViewBindings.findChildViewById(view, id);
            if (photoView != null) {
                // 3. Badge icon
                id = ViewIds.badgeIcon;
                AppCompatImageView badgeIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (badgeIcon != null) {
                    // 4. Bottom card
                    id = ViewIds.bottomCard;
                    CardView bottomCard = (CardView) ViewBindings.findChildViewById(view, id);
                    if (bottomCard != null) {
                        // The root is cast only after all four children are found, so a root that
                        // is not a ConstraintLayout surfaces as ClassCastException.
                        return new ImageCardBinding(
                            (ConstraintLayout) view,
                            topCard,
                            photoView,
                            badgeIcon,
                            bottomCard
                        );
                    }
                }
            }
        }

        // Nếu tới đây tức là 1 trong các view không resolve được
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    /**
     * INFLATE từ layout id gốc, có thể attach hoặc giữ detach.
     */
    @NonNull
    public static ImageCardBinding inflate(
        @NonNull LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // This class has only this overload, so callers wanting a detached view pass a null parent
        // and false. The layout is inflated detached so that the root, not parent, is bound.
        View v = inflater.inflate(LayoutIds.imageCard, parent, false);
        // This throws NullPointerException when attachToParent is true and parent is null. The
        // view is added before bind, so a bind failure leaves it in parent.
        if (attachToParent) parent.addView(v);
        return bind(v);
    }

    /**
     * Trả về rootView gốc.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
