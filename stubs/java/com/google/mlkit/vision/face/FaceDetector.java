// Stand-in for ML Kit face detection (not served): finds faces with the platform's
// android.media.FaceDetector on a background thread and answers through a gms Task.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceDetector implements Closeable {
    private static final int MAX_FACES = 10;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /**
     * The options are never read, so detection runs the same whatever modes were chosen, unlike ML
     * Kit.
     */
    public Task<List<Face>> process(InputImage image) {
        TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            try {
                source.setResult(detect(image));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static List<Face> detect(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix m = new Matrix();
            m.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        // The platform detector needs an even width and RGB_565 pixels.
        int width = bitmap.getWidth() & ~1;
        Bitmap rgb = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb).drawBitmap(bitmap, 0f, 0f, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, rgb.getHeight(), MAX_FACES).findFaces(rgb, found);
        List<Face> faces = new ArrayList<>(count);
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            android.media.FaceDetector.Face f = found[i];
            if (f == null) continue;
            f.getMidPoint(mid);
            float eyes = f.eyesDistance();
            // The box is estimated from eye spacing, not detected: midpoint (100, 100) and
            // eyesDistance 20 give left 80, top 80, right 120, bottom 130.
            Rect box = new Rect(Math.round(mid.x - eyes), Math.round(mid.y - eyes),
                    Math.round(mid.x + eyes), Math.round(mid.y + 1.5f * eyes));
            faces.add(new Face(box, f.pose(android.media.FaceDetector.Face.EULER_X),
                    f.pose(android.media.FaceDetector.Face.EULER_Y)));
        }
        return faces;
    }

    @Override
    public void close() {}
}
