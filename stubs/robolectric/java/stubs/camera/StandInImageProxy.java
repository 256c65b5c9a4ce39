// Stand-in for a frame CameraX captures (see StandInCamera): a JPEG frame holding a picture
// file's bytes in its one plane, upright (rotation 0).
package stubs.camera;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

final class StandInImageProxy implements ImageProxy {
    private final byte[] bytes;
    private final int width;
    private final int height;
    private Rect cropRect;

    StandInImageProxy(File picture) {
        try {
            bytes = Files.readAllBytes(picture.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        width = bounds.outWidth;
        height = bounds.outHeight;
        cropRect = new Rect(0, 0, width, height);
    }

    private Image.Plane plane() {
        return new Image.Plane() {
            @Override public int getRowStride() { return 0; }
            @Override public int getPixelStride() { return 0; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
    }

    /**
     * Closing does nothing here, so the frame's bytes stay readable after close; a CameraX frame's
     * close releases the underlying image, whose data can no longer be read.
     */
    @Override public void close() { }
    @Override public Rect getCropRect() { return cropRect; }
    @Override public void setCropRect(Rect rect) { cropRect = rect; }
    @Override public int getFormat() { return ImageFormat.JPEG; }
    @Override public int getHeight() { return height; }
    @Override public int getWidth() { return width; }

    @Override
    public PlaneProxy[] getPlanes() {
        Image.Plane plane = plane();
        return new PlaneProxy[] {new PlaneProxy() {
            @Override public int getRowStride() { return plane.getRowStride(); }
            @Override public int getPixelStride() { return plane.getPixelStride(); }
            @Override public ByteBuffer getBuffer() { return plane.getBuffer(); }
        }};
    }

    @Override
    public ImageInfo getImageInfo() {
        return new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            // The timestamp is always 0 here, where a CameraX frame carries its capture's
            // timestamp.
            @Override public long getTimestamp() { return 0L; }
            @Override public int getRotationDegrees() { return 0; }
            @Override public void populateExifData(ExifData.Builder builder) { }
        };
    }

    @Override
    public Image getImage() {
        Image.Plane plane = plane();
        return new Image() {
            @Override public int getFormat() { return ImageFormat.JPEG; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return 0L; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[] {plane}; }
            @Override public void close() { }
        };
    }
}
