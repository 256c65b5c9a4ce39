// Stand-in for the device's camera under CameraX (the JVM has none): ProcessCameraProvider
// (ShadowProcessCameraProviderCompanion, ShadowProcessCameraProvider) binds nothing, and a still
// capture (ShadowImageCapture) hands the callback the picture file a test names here, as a JPEG
// frame (StandInImageProxy). Registered in src/test/resources/robolectric.properties.
package stubs.camera;

import java.io.File;

public final class StandInCamera {
    /** The picture the next capture gives; it must be set before a photo is taken. */
    public static File picture;

    private StandInCamera() {
    }
}
