// Stand-in for CameraX's camera provider (see StandInCamera): binding use cases to a lifecycle
// binds them to no camera, and no camera answers a selector's camera info (CameraX's
// IllegalArgumentException, which a PreviewView's CameraController takes as no camera known yet).
package stubs.camera;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
public class ShadowProcessCameraProvider {
    @Implementation
    protected void unbindAll() {
    }

    @Implementation
    protected void unbind(UseCase... useCases) {
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        return null;
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        return null;
    }

    @Implementation
    protected CameraInfo getCameraInfo(CameraSelector selector) {
        throw new IllegalArgumentException("No available camera can be found");
    }

    @Implementation
    protected boolean hasCamera(CameraSelector selector) {
        return true;
    }
}
