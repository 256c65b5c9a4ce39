// Stand-in for GPUImage's offscreen render (GPUImage.getBitmapWithFilterApplied draws through
// PixelBuffer on EGL, the device's OpenGL, which the JVM has not): a render answers a copy of the
// image it was given, unfiltered. The rest of GPUImage (setImage, setFilter, the filters) is its own.
package stubs.gpuimage;

import android.graphics.Bitmap;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
