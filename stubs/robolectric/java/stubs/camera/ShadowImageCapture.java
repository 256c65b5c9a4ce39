// Stand-in for CameraX's still capture (see StandInCamera): a photo taken is StandInCamera's
// picture, handed to the callback on the given executor.
package stubs.camera;

import androidx.camera.core.ImageCapture;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImageCapture.class, isInAndroidSdk = false)
public class ShadowImageCapture {
    @Implementation
    protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
        StandInImageProxy frame = new StandInImageProxy(StandInCamera.picture);
        executor.execute(() -> callback.onCaptureSuccess(frame));
    }
}
