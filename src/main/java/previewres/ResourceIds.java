/*
 * Exposes the stickerImage view id as a named constant.
 */
package previewres;

import com.garviria.renrenex.google_beta.R;

public final class ResourceIds {
    private ResourceIds() {}

    public static final int stickerImage = R.id.stickerImage;
}
