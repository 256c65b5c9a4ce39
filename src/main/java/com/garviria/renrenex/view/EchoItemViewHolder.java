/*
 * Binds a compact photo tile: the thumbnail, the like and response counts, and optionally the
 * creator's avatar. viewFlags is fixed per holder and decides whether the avatar shows. When the
 * avatar shows, tapping it opens the creator's screen through the PathRouteService router with a
 * shared-element transition. Tapping the detail area opens EchoesListActivity when there are likes
 * or responses. Both listeners are rebuilt on each bind and capture that bind's photo.
 */
package com.garviria.renrenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garviria.renrenex.activities.EchoesListActivity;
import com.garviria.renrenex.api.model.PicUser;
import com.garviria.renrenex.api.model.WebPhoto;
import com.garviria.renrenex.google_beta.R;
import com.garviria.renrenex.helpers.PathRouteService;
import com.garviria.util.NumberFormatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import app.tabs.BaseViewHolder;

public class EchoItemViewHolder extends BaseViewHolder<WebPhoto> {

    private final String sourceScreen;
    private ImageView avatarView;
    private ImageView thumbnailView;
    private View detailContainer;
    private ImageView likeIcon;
    private TextView likeCountText;
    private ImageView responseIcon;
    private TextView responseCountText;
    /**
     * Bit flags set at construction; only the bit with value 1 is read.
     */
    private int viewFlags;

    public EchoItemViewHolder(Context context,
                              View itemView,
                              int viewFlags,
                              String sourceScreen) {
        super(context, itemView);
        this.viewFlags = viewFlags;
        this.sourceScreen = sourceScreen;
        avatarView = (ImageView) itemView.findViewById(R.id.creator_avatar);
        thumbnailView = (ImageView) itemView.findViewById(R.id.collage_thumbnail);
        detailContainer = itemView.findViewById(R.id.container_collage_detail);
        likeIcon = (ImageView) itemView.findViewById(R.id.ic_like_number);
        likeCountText = (TextView) itemView.findViewById(R.id.textview_like_number);
        responseIcon = (ImageView) itemView.findViewById(R.id.ic_resp_number);
        responseCountText = (TextView) itemView.findViewById(R.id.textview_response_number);
    }

    @Override
    public void bind(WebPhoto webPhoto) {
        detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a photo with no likes and no responses does nothing; otherwise the
                // photo and the source screen are passed under "params_webphoto" and "start_from".
                if (0 < webPhoto.likeCount() || 0 < webPhoto.responseCount()) {
                    v.getContext().startActivity(new Intent(v.getContext(), EchoesListActivity.class)
                            .putExtra("params_webphoto", webPhoto)
                            .putExtra("start_from", sourceScreen));
                }
            }
        });

        // A count of zero or less hides its icon and text together; here both icon views must
        // exist, because they are used without a null check.
        boolean hasLike = webPhoto.likeCount() > 0;
        likeIcon.setVisibility(hasLike ? View.VISIBLE : View.GONE);
        likeCountText.setText(NumberFormatUtils.formatCount(webPhoto.likeCount()));
        likeCountText.setVisibility(hasLike ? View.VISIBLE : View.GONE);

        boolean hasComment = webPhoto.responseCount() > 0;
        responseIcon.setVisibility(hasComment ? View.VISIBLE : View.GONE);
        responseCountText.setText(NumberFormatUtils.formatCount(webPhoto.responseCount()));
        responseCountText.setVisibility(hasComment ? View.VISIBLE : View.GONE);

        // Flag bit 1 hides the creator avatar
        if ((viewFlags & 1) == 1) {
            // INVISIBLE keeps the avatar's space in the layout. Clearing the listener drops one
            // left by an earlier bind of this recycled holder.
            avatarView.setVisibility(View.INVISIBLE);
            avatarView.setOnClickListener(null);
        } else {
            // Visibility is set explicitly because a recycled holder may have been bound earlier
            // with the avatar hidden.
            avatarView.setVisibility(View.VISIBLE);

            Glide.with(context)
                .load(webPhoto.creator() == null ? null : webPhoto.creator().avatarUrl())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.a).n(2131231502).k())
                .into(avatarView);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("CheckResult")
                public void onClick(View v) {
                    // A photo without a creator makes the avatar tap do nothing.
                    PicUser user = webPhoto.creator();
                    if (null == user) {
                        return;
                    }

                    Bundle extras = new Bundle();
                    extras.putParcelable("user", user);

                    // The view's context must be an Activity for the cast and for the scene
                    // transition.
                    final Activity context = (Activity) v.getContext();
                    PathRouteService.Router router = PathRouteService.instance;
                    // The intent is built asynchronously and started on the main thread, with the
                    // avatar shared under the avatar transition name.
                    router.buildIntent(context, router.routeFor(user), extras)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Intent>() {
                                @Override
                                public void accept(Intent intent) {
                                    ActivityOptionsCompat options =
                                            ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                                                    avatarView, EchoItemViewHolder.this.context.getString(R.string.transition_avatar));

                                    ContextCompat.startActivity(context, intent, options.toBundle());
                                }
                            });
                }
            });
        }

        // Tiles load thumbnailUrl, whereas the collage card loads the full imageUrl.
        Glide.with(context)
                .load(webPhoto.thumbnailUrl())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.a).n(2131231505).k())
                .into(thumbnailView);
    }
}
