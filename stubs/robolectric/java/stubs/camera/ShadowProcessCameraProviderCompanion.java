// Stand-in for CameraX's camera provider (see StandInCamera): getInstance gives at once a provider
// whose bindings are ShadowProcessCameraProvider's.
package stubs.camera;

import android.content.Context;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.google.common.util.concurrent.ListenableFuture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider$Companion", isInAndroidSdk = false)
public class ShadowProcessCameraProviderCompanion {
    private static ProcessCameraProvider provider;

    @Implementation
    protected ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Context is ignored and CameraX is never initialized; the provider made on the first call
        // serves every later one.
        if (provider == null) {
            provider = ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                    ClassParameter.from(LifecycleCameraProviderImpl.class, new LifecycleCameraProviderImpl()));
        }
        return Futures.immediateFuture(provider);
    }
}
