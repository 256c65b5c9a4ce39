/*
 * Binds one photo card: the creator's avatar and name, the relative creation time, the image, and
 * the like and response counts. bind installs one shared click listener on the avatar, the
 * creation-info area and the detail area, and the listener branches on the clicked view's id. The
 * avatar and creation-info area open the creator's screen through the PathRouteService router with
 * a shared-element avatar transition. The detail area opens EchoesListActivity. The listener is
 * rebuilt on each bind, so a recycled holder always acts on the photo bound most recently.
 */
package com.garviria.renrenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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

public class CollageViewHolder extends BaseViewHolder<WebPhoto> {

    /**
     * The screen name forwarded to EchoesListActivity under "start_from".
     */
    private final String sourceScreen;
    private ImageView avatarView;
    private ImageView thumbnailView;
    private TextView creatorNameText;
    private TextView createdTimeText;
    private View detailContainer;
    private View creationInfoContainer;
    private ImageView likeIcon;
    private TextView likeCountText;
    private ImageView responseIcon;
    private TextView responseCountText;

    public CollageViewHolder(Context context,
                             View itemView,
                             String sourceScreen) {
        super(context, itemView);
        this.sourceScreen = sourceScreen;
        avatarView = (ImageView) itemView.findViewById(R.id.creator_avatar);
        creatorNameText = (TextView) itemView.findViewById(R.id.creator_name);
        createdTimeText = (TextView) itemView.findViewById(R.id.created_time);
        thumbnailView = (ImageView) itemView.findViewById(R.id.collage_thumbnail);
        detailContainer = itemView.findViewById(R.id.container_collage_detail);
        creationInfoContainer = itemView.findViewById(R.id.container_creation_info);
        likeIcon = (ImageView) itemView.findViewById(R.id.ic_like_number);
        likeCountText = (TextView) itemView.findViewById(R.id.textview_like_number);
        responseIcon = (ImageView) itemView.findViewById(R.id.ic_resp_number);
        responseCountText = (TextView) itemView.findViewById(R.id.textview_response_number);
    }

    private void bindCount(int count, ImageView iconView
            , TextView textView, int pluralResId) {
        // A count of zero or less hides both the icon and the text; the icon view may be null, but
        // the text view must exist.
        boolean hasCount = count > 0;
        if (null != iconView) {
            iconView.setVisibility(hasCount ? View.VISIBLE : View.GONE);
        }
        textView.setText(NumberFormatUtils.formatCount(count));
        textView.setVisibility(hasCount ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(final WebPhoto webPhoto) {
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onClick(final View v) {
                if (null == webPhoto) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.creator_avatar:
                    case R.id.container_creation_info: {
                        PicUser user = webPhoto.creator();
                        if (null == user) {
                            return;
                        }

                        Bundle extras = new Bundle();
                        extras.putParcelable("user", user);

                        // The cast needs the card to sit in an Activity context, which the scene
                        // transition also requires.
                        final Activity context = (Activity) v.getContext();
                        PathRouteService.Router router = PathRouteService.instance;
                        // The intent is built asynchronously, and observeOn brings its delivery
                        // back to the main thread before the views are read and the activity
                        // starts.
                        router.buildIntent(context, router.routeFor(user), extras)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Intent>() {
                                    @Override
                                    public void accept(Intent intent) {
                                        ActivityOptionsCompat options =
                                                ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                                                        avatarView, CollageViewHolder.this.context.getString(R.string.transition_avatar));

                                        ContextCompat.startActivity(context, intent, options.toBundle());
                                    }
                                });
                        break;
                    }
                    case R.id.container_collage_detail:
                        // The list of echoes opens only when there is something to show, so a tap
                        // on a photo with no likes and no responses is ignored.
                        if (0 < webPhoto.likeCount() || 0 < webPhoto.responseCount()) {
                            Intent intent = new Intent(v.getContext(), EchoesListActivity.class);
                            intent.putExtra("params_webphoto", webPhoto);
                            intent.putExtra("start_from", sourceScreen);
                            v.getContext().startActivity(intent);
                        }
                        break;
                }
            }
        };

        avatarView.setOnClickListener(onClickListener);
        detailContainer.setOnClickListener(onClickListener);
        creationInfoContainer.setOnClickListener(onClickListener);

        bindCount(webPhoto.likeCount(), likeIcon, likeCountText, R.plurals.text_for_number_of_like);
        bindCount(webPhoto.responseCount(), responseIcon, responseCountText, R.plurals.text_for_number_of_responses);

        // A missing creator, which the click handler also tolerates, leaves the name empty and the
        // avatar on its placeholder.
        creatorNameText.setText(webPhoto.creator() == null ? null : webPhoto.creator().displayName());
        // createdAt is in seconds and is scaled to milliseconds. Because SECOND_IN_MILLIS is a
        // long, the product is computed as a long, so 3,000,000 s becomes 3,000,000,000 ms without
        // int overflow. The last argument makes seconds the smallest unit shown.
        createdTimeText.setText(DateUtils.getRelativeTimeSpanString(
                webPhoto.createdAt() * DateUtils.SECOND_IN_MILLIS
                , System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));

        final PicUser picUser = webPhoto.creator();

        // A new into() on the same ImageView cancels that view's earlier request, so a recycled
        // card does not later receive the previous photo's image.
        Glide.with(context).load(picUser == null ? null : picUser.avatarUrl()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.a)
                .j0(2131231502).n(2131231502).k()).into(avatarView);
        Glide.with(context).load(webPhoto.imageUrl()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.a).n(2131231505).k()).into(thumbnailView);
    }
}
