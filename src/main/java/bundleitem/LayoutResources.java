/*
 * Exposes the app's bundle background item layout id to this package.
 */
package bundleitem;

import com.garviria.renrenex.google_beta.R;

public final class LayoutResources {
    private LayoutResources() {}

    public static final int itemBundleBackground = R.layout.item_bundle_background;
}
