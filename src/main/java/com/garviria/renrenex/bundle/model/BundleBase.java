package com.garviria.renrenex.bundle.model;

import java.util.List;

/**
 * A sticker or background bundle as the app shows it: its product, title, cover and items.
 * Bundle2 is the one read from an installed bundle directory.
 */
public abstract class BundleBase {

    /** -1 when the bundle has no fixed aspect ratio. */
    public abstract float getAspectRatio();

    public abstract boolean isTrial();

    public abstract boolean isExclusive();

    public abstract String getTitle();

    public abstract List<BundleItem> getItems();

    public abstract BackgroundColorInfo getBackgroundInfo();

    public abstract String getProductId();

    public abstract String getPriceInfo();

    public abstract String getThumbnailUrl();

    public abstract String getDisplayTitle();

    public abstract boolean isAvailable();
}
