/*
 * Shows one fixed advertisement image in a grid of photos and reports a banner impression each
 * time it is bound. The ad comes from the CollageDetail given to the constructor, so the WebPhoto
 * passed to bind is not used. The analytics sink is fetched once from ServiceLocator.
 */
package com.garviria.renrenex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.garviria.renrenex.analytics.AnalyticsEvents;
import com.garviria.renrenex.api.model.CollageDetail;
import com.garviria.renrenex.api.model.WebPhoto;
import com.garviria.renrenex.google_beta.R;
import com.garviria.util.ServiceLocator;

import app.tabs.BaseViewHolder;

public class AdViewHolder extends BaseViewHolder<WebPhoto> {
    private final ImageView adImageView;
    private final CollageDetail adItem;
    private final AnalyticsEvents analytics;

    public AdViewHolder(Context context, View itemView, CollageDetail adItem) {
        super(context, itemView);
        analytics = ServiceLocator.get(AnalyticsEvents.class);
        adImageView = (ImageView) itemView.findViewById(R.id.renrenex_adView);
        this.adItem = adItem;
    }

    @Override
    public void bind(WebPhoto item) {
        // let the ad span every column of the staggered grid
        if(itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
            StaggeredGridLayoutManager.LayoutParams params =(StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
            params.setFullSpan(true);
            itemView.setLayoutParams(params);
        }
        Glide.with(context).load(adItem.imageUrl()).into(adImageView);
        // The impression is reported on every bind and tagged with the "explore" screen name; it
        // is skipped when the ad has no id, because TextUtils.isEmpty treats null and "" alike.
        String adId = adItem.adId();
        if (!TextUtils.isEmpty(adId)) {
            analytics.showBanner(adId, "explore");
        }
    }
}
