/*
 * Builds sticker image scraps from image info. A base scrap gets the original image URL and a size
 * taken from the info's width and height. create() then positions it at the given point with a
 * random tilt from ScrapPlacer and the given scale.
 */
package app.scrap2;

import com.garviria.common.CBPointF;
import com.garviria.common.CBPositioning;
import com.garviria.common.CBSizeF;
import com.garviria.renrenex.common.model.ImageInfo;
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel;

import app.anchor.ScrapPlacer;

public class DefaultScrapFactory implements ScrapFactory {

    private ImageScrapModel newBaseScrap(ImageInfo imageInfo) {
        ImageScrapModel scrap = ImageScrapModel.create(0, false, null, null);

        scrap.setSticker(true);
        scrap.getImage().setUrl(imageInfo.getOriginalImageUrl());
        scrap.setSize(new CBSizeF(imageInfo.getWidth(), imageInfo.getHeight()));

        return scrap;
    }

    @Override
    public ImageScrapModel create(ImageInfo imageInfo, int x, int y, float scale) {
        ImageScrapModel scrap = newBaseScrap(imageInfo);

        scrap.setPositioning(new CBPositioning(
                new CBPointF(x, y),
                ScrapPlacer.randomTilt(),
                scale,
                -1 << 30
        ));

        return scrap;
    }
}
