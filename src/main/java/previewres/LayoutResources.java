/*
 * Exposes the sticker preview item layout id as a constant.
 */
package previewres;

import com.garviria.renrenex.google_beta.R;

public final class LayoutResources {
    private LayoutResources() {}

    public static final int stickerPreviewItem = R.layout.sticker_preview_item;
}
