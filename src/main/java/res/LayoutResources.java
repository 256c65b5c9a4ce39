/*
 * Layout ids for the checkable card and the GPU overlay. Do not confuse this class with
 * previewres.LayoutResources, which has the same name.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class LayoutResources {
    private LayoutResources() {}

    public static final int checkableCard = R.layout.checkable_card;
    public static final int gpuOverlay = R.layout.gpu_overlay;
}
