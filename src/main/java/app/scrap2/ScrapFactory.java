/*
 * Single-method contract that turns image info, a position and a scale into a scrap model.
 */
package app.scrap2;

import com.garviria.renrenex.common.model.ImageInfo;
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel;

public interface ScrapFactory {
    BaseScrapModel create(ImageInfo imageInfo, int x, int y, float scale);
}
