/*
 * Turns a collection of bundles and a load-more flag into Epoxy rows. Each bundle gets one
 * BackgroundBundleModel, and every model shares the listener, RequestManager and ElroDor given at
 * construction. A spacer follows the recent bundle unless it is last, and a LoadMoreModel comes at
 * the end. Epoxy runs buildModels after setData.
 */
package com.garviria.android.lib.content.store.view.list.backgroundbundle;

import com.airbnb.epoxy.Typed2EpoxyController;
import com.airbnb.epoxy.f0;
import com.bumptech.glide.RequestManager;
import com.garviria.android.lib.content.store.R;
import com.garviria.android.lib.content.store.domain.Bundle;
import com.garviria.android.lib.content.store.view.common.LoadMoreModel;
import com.garviria.android.renrenex.image.ElroDor;
import com.garviria.widget.list.space.SpaceModel;

import java.util.Collection;
import java.util.Objects;

public final class BackgroundBundleViewController extends Typed2EpoxyController<Collection<? extends Bundle>, Boolean> {
    private final ElroDor elroDor;
    private final RequestManager requestManager;
    private final f0<BackgroundBundleModel, BackgroundBundleListener> listener;

    public BackgroundBundleViewController(
            ElroDor elroDor,
            RequestManager requestManager,
            f0<BackgroundBundleModel, BackgroundBundleListener> listener
    ) {
        this.elroDor = elroDor;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    /**
     * Overload for callers that never page: it passes false, so no LoadMoreModel is added.
     */
    public final void setData(Collection<Bundle> bundles) {
        setData(bundles, /* shouldAddLoadMore= */ false);
    }

    @Override
    protected void buildModels(
            Collection<? extends Bundle> bundles,
            Boolean shouldAddLoadMore
    ) {
        // For an empty collection this is -1 and the loop never runs. With three bundles it is 2,
        // so a recent bundle at index 2 gets no trailing spacer.
        int lastIndex = bundles.size() - 1;
        int index = 0;
        for (Bundle bundle : bundles) {
            BackgroundBundleModel model = new BackgroundBundleModel();
            model.setBundleId(bundle.getId());
            model.setBundle(bundle);
            model.setListener(listener);
            model.setRequestManager(requestManager);
            model.setElroDor(elroDor);
            model.addTo(this);

            // Separate the recent bundle from the following ones
            if (Objects.equals(bundle.getId(), "com.garviria.renrenex.recent") &&
                    index != lastIndex) {
                SpaceModel spacer = new SpaceModel();
                spacer.setKey("recent-bundle-spacing");
                spacer.setSpacing(R.dimen.recent_bundle_spacing);
                spacer.addTo(this);
            }

            index++;
        }

        // The load-more row is added only when there is at least one bundle, so an empty list
        // stays empty even when the flag is true.
        if (shouldAddLoadMore && !bundles.isEmpty()) {
            add(new LoadMoreModel());
        }
    }
}
