/*
 * Builds Epoxy rows for a mixed list of sticker and background bundles. Each bundle's type picks
 * the model class and the matching listener, while both kinds share one RequestManager and one
 * ElroDor. A spacer is added after the recent bundle wherever that bundle falls in the list, and
 * only bundle and spacer models are produced.
 */
package com.garviria.android.lib.content.store.view.list.myitembundle;

import com.airbnb.epoxy.Typed2EpoxyController;
import com.airbnb.epoxy.f0;
import com.bumptech.glide.RequestManager;
import com.garviria.android.lib.content.store.R;
import com.garviria.android.lib.content.store.domain.Bundle;
import com.garviria.android.lib.content.store.domain.BundleType;
import com.garviria.android.lib.content.store.view.list.backgroundbundle.BackgroundBundleListener;
import com.garviria.android.lib.content.store.view.list.backgroundbundle.BackgroundBundleModel;
import com.garviria.android.lib.content.store.view.list.stickerbundle.StickerBundleListener;
import com.garviria.android.lib.content.store.view.list.stickerbundle.StickerBundleModel;
import com.garviria.android.renrenex.image.ElroDor;
import com.garviria.widget.list.space.SpaceModel;

import java.util.Collection;
import java.util.Objects;

public final class MyItemBundleViewController
        extends Typed2EpoxyController<Collection<? extends Bundle>, Boolean> {
    private final ElroDor elroDor;
    private final RequestManager requestManager;
    private final f0<StickerBundleModel, StickerBundleListener> stickerListener;
    private final f0<BackgroundBundleModel, BackgroundBundleListener> backgroundListener;

    /**
     * Two listeners are held because each model type takes a listener typed to itself. A sticker
     * model can only receive stickerListener, and a background model only backgroundListener.
     */
    public MyItemBundleViewController(
            ElroDor elroDor,
            RequestManager requestManager,
            f0<StickerBundleModel, StickerBundleListener> stickerListener,
            f0<BackgroundBundleModel, BackgroundBundleListener> backgroundListener
    ) {
        this.elroDor = elroDor;
        this.requestManager = requestManager;
        this.stickerListener = stickerListener;
        this.backgroundListener = backgroundListener;
    }

    /**
     * Overload for callers with no load-more flag; it passes false as the second data value.
     */
    public final void setData(Collection<Bundle> bundles) {
        setData(bundles, /* shouldAddLoadMore= */ false);
    }

    @Override
    protected void buildModels(
            Collection<? extends Bundle> bundles,
            Boolean shouldAddLoadMore
    ) {
        for (Bundle bundle : bundles) {
            // A type that matches neither Sticker nor Background falls through the switch and adds
            // no item model. The recent-bundle spacer check below still runs for it.
            BundleType type = bundle.getType();
            switch (type) {
                case Sticker: {
                    StickerBundleModel model = new StickerBundleModel();
                    model.setBundleId(bundle.getId());
                    model.setBundle(bundle);
                    model.setListener(stickerListener);
                    model.setRequestManager(requestManager);
                    model.setElroDor(elroDor);
                    model.addTo(this);
                    break;
                }
                case Background: {
                    BackgroundBundleModel model = new BackgroundBundleModel();
                    model.setBundleId(bundle.getId());
                    model.setBundle(bundle);
                    model.setListener(backgroundListener);
                    model.setRequestManager(requestManager);
                    model.setElroDor(elroDor);
                    model.addTo(this);
                    break;
                }
            }
            // This check runs after the switch for every type, so the spacer follows the recent
            // bundle's model whichever kind it is. Unlike the single-type controllers, there is no
            // last-index check here.
            if (Objects.equals(bundle.getId(), "com.garviria.renrenex.recent")) {
                String id = "recent-bundle-spacing";
                addSpace(id);
            }
        }
    }

    /**
     * Every spacer uses the recent_bundle_spacing dimension, and the id passed in becomes the
     * spacer's key.
     */
    private void addSpace(String id) {
        SpaceModel spacer = new SpaceModel();
        spacer.setKey(id);
        spacer.setSpacing(R.dimen.recent_bundle_spacing);
        spacer.addTo(this);
    }
}
