/*
 * View ids for the image views and the checked and unchecked indicators. This class is separate
 * from previewres.ResourceIds of the same name, which holds stickerImage.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class ResourceIds {
    private ResourceIds() {}

    public static final int checkImage = R.id.checkImage;
    public static final int checkedIndicator = R.id.checkedIndicator;
    public static final int gpuImageView = R.id.gpuImageView;
    public static final int imageView = R.id.imageView;
    public static final int uncheckedIndicator = R.id.uncheckedIndicator;
}
