package gpufilter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * A lookup-table (LUT) filter: the look bitmap maps each colour, blended in by the opacity.
 */
public class GlFilterBase extends GPUImageLookupFilter {

    public GlFilterBase() {
        super();
    }

    public void setOpacity(float opacity) {
        super.setIntensity(opacity);
    }

    public void setLookBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public Bitmap getGlLookFilter() {
        return getBitmap();
    }
}
