/*
 * Builds the sticker bundle list from three data values: the bundles, a load-more flag and a
 * VIP-banner flag. When the banner flag is true, a VipBannerModel goes first. Then comes one
 * StickerBundleModel per bundle, all sharing the listener, RequestManager and ElroDor. A spacer
 * follows the recent bundle unless it is last, and a LoadMoreModel is added at the end if
 * requested and the list is not empty.
 */
package com.garviria.android.lib.content.store.view.list.stickerbundle;

import com.airbnb.epoxy.Typed3EpoxyController;
import com.airbnb.epoxy.f0;
import com.bumptech.glide.RequestManager;
import com.garviria.android.lib.content.store.R;
import com.garviria.android.lib.content.store.domain.Bundle;
import com.garviria.android.lib.content.store.view.common.LoadMoreModel;
import com.garviria.android.renrenex.image.ElroDor;
import com.garviria.widget.list.space.SpaceModel;

import java.util.Collection;
import java.util.Objects;

public final class StickerBundleViewController
        extends Typed3EpoxyController<Collection<? extends Bundle>, Boolean, Boolean> {
    private final ElroDor elroDor;
    private final RequestManager requestManager;
    private final f0<StickerBundleModel, StickerBundleListener> listener;
    private final f0<VipBannerModel, VipBanner.Listener> vipListener;

    public StickerBundleViewController(
            ElroDor elroDor,
            RequestManager requestManager,
            f0<StickerBundleModel, StickerBundleListener> listener,
            f0<VipBannerModel, VipBanner.Listener> vipListener
    ) {
        this.elroDor = elroDor;
        this.requestManager = requestManager;
        this.listener = listener;
        this.vipListener = vipListener;
    }

    @Override
    protected void buildModels(
            Collection<? extends Bundle> bundles,
            Boolean shouldAddLoadMore,
            Boolean shouldAddVipBanner
    ) {
        // The banner is added before any bundle so it is always the first row, and it uses a fixed
        // key.
        if (shouldAddVipBanner) {
            VipBannerModel vipBanner = new VipBannerModel();
            vipBanner.setKey("vip-sticker-banner");
            vipBanner.setListener(vipListener);
            vipBanner.addTo(this);
        }

        // With 4 bundles, lastIndex is 3. The counter i follows iteration order, so a recent
        // bundle at i = 3 gets no spacer, while one at i = 0 does.
        int lastIndex = bundles.size() - 1;
        int i = 0;
        for (Bundle bundle : bundles) {
            StickerBundleModel model = new StickerBundleModel();
            model.setBundleId(bundle.getId());
            model.setBundle(bundle);
            model.setListener(listener);
            model.setRequestManager(requestManager);
            model.setElroDor(elroDor);
            model.addTo(this);

            // Separate the recent bundle from the following ones
            if (Objects.equals(bundle.getId(), "com.garviria.renrenex.recent") && i != lastIndex) {
                SpaceModel spacer = new SpaceModel();
                spacer.setKey("recent-bundle-spacing");
                spacer.setSpacing(R.dimen.recent_bundle_spacing);
                spacer.addTo(this);
            }

            i++;
        }

        // An empty list gets no load-more row even when one is requested, although the VIP banner
        // can still appear on its own.
        if (shouldAddLoadMore && !bundles.isEmpty()) {
            add(new LoadMoreModel());
        }
    }
}
