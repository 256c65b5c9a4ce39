package gpufilter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * A two-input GPUImage filter: the second input is a bitmap (an overlay texture) that subclasses
 * read back to fit it to the output, with float uniforms set by location.
 */
public class GpuFilterBase extends GPUImageTwoInputFilter {

    public GpuFilterBase(String fragmentShader) {
        super(fragmentShader);
    }

    public Bitmap getInputBitmap() {
        return getBitmap();
    }

    public void setInputBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setBitmap(bitmap);
        }
    }

    protected void setUniform1f(int location, float value) {
        setFloat(location, value);
    }

    protected void setUniform2fv(int location, float[] value) {
        setFloatVec2(location, value);
    }
}
