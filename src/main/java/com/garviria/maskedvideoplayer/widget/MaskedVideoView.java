/*
 * Shows a video through an alpha mask by rendering with OpenGL ES on a dedicated handler thread
 * into this TextureView's surface. When the view's surface appears, an init task builds a window
 * surface, an external texture and a fresh SurfaceTexture for video frames, which is handed to the
 * listener on the UI thread. An upload task then turns the factory's bitmap into the mask texture.
 * A Choreographer callback posts one draw task to the render thread per frame, and each draw
 * latches the newest video frame, applies the position matrix and swaps buffers. GL work runs in
 * the tasks posted to the render thread, errors from those tasks go to the listener's onError, and
 * releaseAsync cancels queued work, frees GL objects and ends the thread.
 */
package com.garviria.maskedvideoplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import media.player.gles.core.EglCore;
import media.player.gles.core.GlUtils;
import media.player.gles.core.RenderSurface;
import media.player.gles.core.WindowSurface;
import media.player.gles.core.texture.GlTexture;
import media.player.gles.core.program.GlConstants;
import media.player.gles.core.program.MaskDrawer;
import media.player.gles.core.program.MaskProgram;
import media.player.gles.core.program.MaskTextureRenderer;
import kotlin.jvm.internal.Intrinsics;

/**
 * After releaseAsync, onResume, onPause and setMaskFactory throw IllegalStateException, and each
 * render task that checks the flag reports it through onError.
 */
public class MaskedVideoView extends TextureView {
    /**
     * onTextureReady is called on the UI thread through View.post with the SurfaceTexture a video
     * producer should draw into; onError is called on the render thread with whatever a render
     * task threw.
     */
    public interface MovieTextureListener {
        void onTextureReady(@NonNull SurfaceTexture texture);
        void onError(@NonNull Throwable e);
    }

    /**
     * createBitmap runs on the render thread each time the upload task runs past its checks;
     * returning null removes the current mask.
     */
    public interface MaskFactory {
        @Nullable Bitmap createBitmap();
    }

    /**
     * Immutable placement value: a divisor for the scale, a rotation in degrees about the view
     * centre, and a translation in the same units where 0.5 is the centre. The draw task rebuilds
     * its matrix only when a newly set value differs by equals.
     */
    public static final class ContentPosition {
        public static final class Companion {
            private Companion() { }

            /**
             * Scale 1 with no rotation or translation; the draw task starts from it.
             */
            private static final ContentPosition IDENTITY =
                    new ContentPosition(1.0f, 0.0f, 0.0f, 0.0f);
            @NonNull public ContentPosition getIdentity() { return IDENTITY; }
        }

        public static final Companion Companion = new Companion();

        private final float scale;
        public final float getScale() { return scale; }

        private final float rotation;
        public final float getRotation() { return rotation; }

        private final float translationX;
        public final float getTranslationX() { return translationX; }

        private final float translationY;
        public final float getTranslationY() { return translationY; }

        @SuppressWarnings("WeakerAccess")
        public ContentPosition(
                float scale,
                float rotation,
                float translationX,
                float translationY) {
            this.scale = scale;
            this.rotation = rotation;
            this.translationX = translationX;
            this.translationY = translationY;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that) return true;
            if (!(that instanceof ContentPosition)) return false;
            ContentPosition o = (ContentPosition) that;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
            // hashCode's floatToIntBits so equal values hash alike.
            return (Float.compare(this.scale, o.scale) == 0) &&
                    (Float.compare(this.rotation, o.rotation) == 0) &&
                    (Float.compare(this.translationX, o.translationX) == 0) &&
                    (Float.compare(this.translationY, o.translationY) == 0);
        }

        @Override
        public int hashCode() {
            int result = Float.floatToIntBits(this.scale);
            result = 31 * result + Float.floatToIntBits(this.rotation);
            result = 31 * result + Float.floatToIntBits(this.translationX);
            result = 31 * result + Float.floatToIntBits(this.translationY);
            return result;
        }

        @Override
        public String toString() {
            return "ContentPosition(scale=" + this.scale + ", rotation=" + this.rotation + ", translationX=" + this.translationX + ", translationY=" + this.translationY + ")";
        }
    }

    /**
     * Size in pixels of the view's buffer, set on every surface event so the GL surface stays 1200
     * by 1200 whatever the layout size; TextureView scales the buffer to the view bounds.
     */
    private static final int VIDEO_SIZE = 1200;

    private @Nullable MovieTextureListener movieTextureListener;
    public final @Nullable MovieTextureListener getMovieTextureListener() { return movieTextureListener; }

    /**
     * Opacity is fixed: public calls are rejected, and initView goes to super.setOpaque(false) so
     * masked-out areas show what lies behind the view.
     */
    @Override
    public void setOpaque(boolean opaque) {
        throw new UnsupportedOperationException();
    }

    /**
     * Guards the listener and the release sequence; TextureSwapTask reads the listener under it
     * from the UI thread.
     */
    private @NonNull final Object lock = new Object();
    private @Nullable WindowSurface renderer;
    private boolean maskDebug;
    private @Nullable MaskFactory maskFactory;

    private @NonNull final HandlerThread renderThread;

    private @NonNull final Handler handler;

    /**
     * One EGL context for the view's whole life; window surfaces are recreated on it and it is
     * released only by ReleaseRunnable.
     */
    private @NonNull final EglCore eglCore = new EglCore(null, 2);

    private @NonNull final Choreographer choreographer = Choreographer.getInstance();

    /**
     * Re-registers itself on each frame while attached, so a single registration keeps one draw
     * per vsync going until it is removed or the view detaches.
     */
    private @Nullable Choreographer.FrameCallback _frameCallback;

    /**
     * Created by InitRunnable on the render thread; the upload task uses it as a
     * MaskTextureRenderer and the release task as a MaskProgram.
     */
    private @Nullable MaskDrawer maskRenderer;

    // Texture that receives the video frames, distinct from the view's own surface texture
    private @Nullable SurfaceTexture surfaceTexture;

    /**
     * ID of the external texture that surfaceTexture feeds; null until the first init completes.
     */
    private @Nullable Integer textureId;

    private final @NonNull InitRunnable initRunnable;

    private final @NonNull DrawRunnable drawRunnable;

    private final @NonNull UploadRunnable uploadRunnable;

    private final @NonNull ReleaseRunnable releasedRunnable;

    /**
     * Set by releaseAsync; checkNotReleased turns it into an IllegalStateException.
     */
    private boolean released;

    public final boolean getReleased() { return released; }

    public final void setReleased(boolean released) { this.released = released; }

    @SuppressWarnings("WeakerAccess")
    public MaskedVideoView(@NonNull Context context) {
        this(context, null);
    }

    @SuppressWarnings("WeakerAccess")
    public MaskedVideoView(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskedVideoView(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The thread is started before the handler takes its looper, and every task posted through
        // the handler runs there in post order.
        renderThread = new HandlerThread("masked_video_renderer");
        renderThread.start();
        handler = new Handler(renderThread.getLooper());
        initRunnable = new InitRunnable();
        drawRunnable = new DrawRunnable();
        uploadRunnable = new UploadRunnable();
        releasedRunnable = new ReleaseRunnable();
        _frameCallback = new Choreographer.FrameCallback() {
            @Override
            public final void doFrame(long frameTimeNanos) {
                // Skipping the re-registration when detached ends the per-frame chain; a later
                // scheduleFrame restarts it.
                if (isAttachedToWindow()) {
                    handler.post(drawRunnable);
                    scheduleFrame();
                }
            }
        };
        initView(context, attrs, defStyleAttr);
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("instance released");
        }
    }

    private void initView(@NonNull Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        // super is called directly because this class's override throws.
        super.setOpaque(false);
        installSurfaceListener();
    }

    private void installSurfaceListener() {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface,
                                                  int width,
                                                  int height) {
                // Queues init then upload on the render thread, so the mask is uploaded once the
                // new GL surface and drawer exist.
                resetRendering();
                surface.setDefaultBufferSize(VIDEO_SIZE, VIDEO_SIZE);
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface,
                                                    int width,
                                                    int height) {
                // Frames stop during the resize and restart 300 ms later; that delayed callback
                // re-registers itself like any other frame.
                unscheduleFrame();
                surface.setDefaultBufferSize(VIDEO_SIZE, VIDEO_SIZE);
                choreographer.postFrameCallbackDelayed(_frameCallback, 300);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) { }
        });
    }

    /**
     * Stops frame callbacks first so none posts a new draw while the surface is replaced;
     * InitRunnable restarts them when it finishes.
     */
    private void resetRendering() {
        unscheduleFrame();
        handler.post(initRunnable);
        handler.post(uploadRunnable);
    }

    private void scheduleFrame() {
        choreographer.postFrameCallback(_frameCallback);
    }

    private void unscheduleFrame() {
        choreographer.removeFrameCallback(_frameCallback);
    }

    /**
     * Runs on the render thread 150 ms later and restarts frames only if the view still has a
     * surface; otherwise the init queued by onSurfaceTextureAvailable restarts them.
     */
    public void onResume() {
        checkNotReleased();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SurfaceTexture texture = getSurfaceTexture();
                if (texture != null) {
                    texture.setDefaultBufferSize(VIDEO_SIZE, VIDEO_SIZE);
                    scheduleFrame();
                }
            }
        }, 150);
    }

    /**
     * Only stops new frame callbacks; a draw already queued still runs and all GL objects stay
     * alive.
     */
    public void onPause() {
        checkNotReleased();
        unscheduleFrame();
    }

    /**
     * Drops queued draw, upload and init tasks and queues the release behind any task already
     * running; because the flag is set first, a draw posted afterwards by a frame callback throws
     * in checkNotReleased and reaches onError.
     */
    public final void releaseAsync() {
        synchronized (lock) {
            released = true;
            handler.removeCallbacks(drawRunnable);
            handler.removeCallbacks(uploadRunnable);
            handler.removeCallbacks(initRunnable);
            handler.post(releasedRunnable);
        }
    }

    /**
     * Stops frames and drops the window surface; the render thread calls it from both init and
     * release, and it leaves the EGL context and textures in place.
     */
    public final void releaseResources() {
        synchronized (lock) {
            unscheduleFrame();
            if (renderer != null) {
                renderer.releaseSurface();
                renderer.release();
                renderer = null;
            }
        }
    }

    /**
     * Rebuilds the matrix on the caller's thread; DrawRunnable's own lock keeps this from
     * rewriting the matrix during a draw.
     */
    public final void updateDrawScale(float appScaleX, float appScaleY, float maskScale) {
        drawRunnable.setViewScale(appScaleX, appScaleY, maskScale);
    }

    /**
     * Only stores the value; the next draw sees it differs from the applied one and rebuilds the
     * matrix.
     */
    public final void setContentPosition(@NonNull ContentPosition contentPosition) {
        drawRunnable.setContentPosition2(contentPosition);
    }

    /**
     * The stored flag is applied to drawers that init creates later; an existing drawer is updated
     * on the calling thread.
     */
    public final void setMaskDebug(boolean maskDebug) {
        this.maskDebug = maskDebug;
        if (maskRenderer != null) {
            maskRenderer.setDebug(maskDebug);
        }
    }

    public final void setMovieTextureListener(@Nullable MovieTextureListener movieTextureListener) {
        synchronized (lock) {
            this.movieTextureListener = movieTextureListener;
        }
    }

    /**
     * The bitmap is built later on the render thread; if no GL surface exists yet the upload
     * returns early and the upload queued with the next init does the work.
     */
    public final void setMaskFactory(@NonNull MaskFactory bitmapFactory) {
        checkNotReleased();
        this.maskFactory = bitmapFactory;
        requestLayout();
        handler.post(uploadRunnable);
    }

    public final class InitRunnable implements Runnable {
        @Override
        public void run() {
            try {
                checkNotReleased();
                // The old surface is made current first so the old drawer's GL objects are freed
                // in the context that owns them.
                if (renderer != null) { renderer.makeCurrent(); }
                if (maskRenderer != null) { maskRenderer.release(); }
                releaseResources();

                setupRenderer();

                // The new window surface must be current before the drawer creates its GL objects.
                renderer.makeCurrent();
                maskRenderer = new MaskDrawer();
                maskRenderer.setDebug(maskDebug);

                enableBlend();
                // Restarts the frame chain that releaseResources stopped a few lines earlier.
                scheduleFrame();
            } catch (Throwable throwable) {
                MovieTextureListener listener = getMovieTextureListener();
                if (listener != null) {
                    listener.onError(throwable);
                }
            }
        }

        private void enableBlend() {
            GLES20.glEnable(GLES20.GL_BLEND);
            // The result is source colour times source alpha with the destination ignored, applied
            // to alpha too: a source of (1, 0, 0, 0.5) writes (0.5, 0, 0, 0.25).
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ZERO);
        }

        private void setupRenderer() {
            // Kept so it can be released only after the listener has the replacement.
            SurfaceTexture oldSurface = surfaceTexture;
            SurfaceTexture texture = getSurfaceTexture();
            if (texture == null) { throw new IllegalStateException(); }

            texture.setDefaultBufferSize(VIDEO_SIZE, VIDEO_SIZE);
            WindowSurface renderer = new WindowSurface(eglCore, texture);
            MaskedVideoView.this.renderer = renderer;

            int textureId = renderer.createTexture(GlConstants.GL_TEXTURE_EXTERNAL_OES);
            MaskedVideoView.this.textureId = textureId;

            // Frames a producer draws into this land in the external texture that each draw
            // samples.
            surfaceTexture = new SurfaceTexture(textureId);

            // The swap runs on the UI thread, so the listener can move its producer to the new
            // texture before the old one is released.
            post(new TextureSwapTask(surfaceTexture, oldSurface));
        }

        // Hands the new texture to the listener on the UI thread and releases the previous one
        private final class TextureSwapTask implements Runnable {
            private final @Nullable SurfaceTexture surfaceTexture;
            private final @Nullable SurfaceTexture oldSurface;

            TextureSwapTask(@Nullable SurfaceTexture surfaceTexture,
                            @Nullable SurfaceTexture oldSurface) {
                this.surfaceTexture = surfaceTexture;
                this.oldSurface = oldSurface;
            }

            @Override
            public final void run() {
                MovieTextureListener movieTextureListener;
                // Read under the lock to get the latest setMovieTextureListener value.
                synchronized (lock) {
                    movieTextureListener = getMovieTextureListener();
                }
                if (movieTextureListener != null) {
                    movieTextureListener.onTextureReady(surfaceTexture);
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
            }
        }
    }

    public final class DrawRunnable implements Runnable {
        /**
         * Column-major 4 by 4 matrix passed to the drawer; written only while holding this
         * object's lock.
         */
        private final @NonNull float[] matrix = new float[16];

        /**
         * Size and position the current matrix was built for; a draw that sees other values
         * rebuilds it.
         */
        private int viewWidth;
        private int viewHeight;
        private @NonNull ContentPosition appliedPosition = ContentPosition.Companion.getIdentity();
        private @NonNull ContentPosition contentPosition = ContentPosition.Companion.getIdentity();

        /**
         * Defaults until updateDrawScale is called; with a content scale of 1 they give a factor
         * of 1/100.
         */
        private float scaleX = 100f;
        private float scaleY = 100f;

        /**
         * android.opengl.Matrix post-multiplies, so a point is transformed in reverse call order:
         * shifted by -0.5 minus the translation, stretched horizontally by the aspect ratio,
         * rotated, scaled, then shifted back by 0.5.
         */
        private void updateMatrix() {
            synchronized (this) {
                Matrix.setIdentityM(matrix, 0);
                viewWidth = getWidth();
                viewHeight = getHeight();
                appliedPosition = contentPosition;

                // Draws call this only with a positive size; a call from setViewScale before
                // layout divides by zero height, and that matrix is replaced on the first draw
                // because the size then differs.
                float aspectRatio = ((float) getWidth()) / getHeight();

                Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f);

                // Example: content scale 1 and updateDrawScale(2, 2, 1) give sx = sy = 0.5; in an
                // 800 by 400 view the point (1, 0.5) becomes (0.5, 0), then (1, 0), then (0.5, 0),
                // and finally (1, 0.5), while (0.5, 0.5) stays fixed.
                float sx = 1f / (contentPosition.getScale() * scaleX);
                float sy = 1f / (contentPosition.getScale() * scaleY);

                // Scale by the content scale and the mask scale
                Matrix.scaleM(matrix, 0, sx, sy, 1f);

                // Rotate around the z axis
                Matrix.rotateM(matrix, 0, -contentPosition.getRotation(), 0f, 0f, 1f);

                // Horizontal Scale
                Matrix.scaleM(matrix, 0, aspectRatio, 1f, 1f);

                Matrix.translateM(matrix, 0,
                        (-0.5f - contentPosition.getTranslationX()),
                        (-0.5f - contentPosition.getTranslationY()), 0f);
            }
        }

        public DrawRunnable() { }

        public void setContentPosition2(@NonNull ContentPosition contentPosition) {
            this.contentPosition = contentPosition;
        }

        /**
         * Example: appScale 2 and maskScale 4 give 0.5, so with content scale 1 updateMatrix's
         * factor is 1 / 0.5 = 2.
         */
        public void setViewScale(float appScaleX, float appScaleY, float maskScale) {
            scaleX = appScaleX / maskScale;
            scaleY = appScaleY / maskScale;
            updateMatrix();
        }

        /**
         * A zero size occurs before layout; drawing then would divide by zero height in the aspect
         * ratio.
         */
        private boolean isSurfaceReady() {
            return (getWidth() > 0 && getHeight() > 0);
        }

        @Override
        public void run() {
            try {
                checkNotReleased();
                // Each field is copied to a local so it is checked and used as one value; a null
                // means init has not finished and the frame is skipped.
                WindowSurface renderer = MaskedVideoView.this.renderer;
                if (renderer == null) { return; }

                MaskDrawer maskDrawer = maskRenderer;
                if (maskDrawer == null) { return; }

                Integer textureId = MaskedVideoView.this.textureId;
                if (textureId == null) { return; }

                SurfaceTexture surfaceTexture = MaskedVideoView.this.surfaceTexture;
                if (surfaceTexture == null) { return; }
                if (!isSurfaceReady()) { return; }

                if (getWidth() != viewWidth ||
                        getHeight() != viewHeight ||
                        !Intrinsics.areEqual(contentPosition, appliedPosition)) {
                    updateMatrix();
                }

                // The window surface must be current before the newest video frame is latched into
                // the external texture; swapBuffers then shows the result on the view.
                renderer.makeCurrent();
                surfaceTexture.updateTexImage();
                // Holding the lock keeps setViewScale from changing the matrix mid-draw.
                synchronized (this) {
                    maskDrawer.draw(textureId, matrix);
                }
                renderer.swapBuffers();
            } catch (Throwable throwable) {
                MovieTextureListener listener = getMovieTextureListener();
                if (listener != null) {
                    listener.onError(throwable);
                }
            }
        }
    }

    public final class UploadRunnable implements Runnable {
        private @Nullable Integer textureId;

        /**
         * The 2D mask texture is created once and its ID cached, so later uploads overwrite the
         * same texture; the cache is never cleared, and the ID stays in the shared EGL context
         * across re-inits.
         */
        private int ensureTexture(@NonNull WindowSurface renderer) {
            Integer cached = textureId;
            if (cached != null) { return cached; }
            int id = renderer.createTexture(GlConstants.GL_TEXTURE_2D);
            textureId = id;
            return id;
        }

        public UploadRunnable() { }

        public final @Nullable Integer getTextureId() {
            return textureId;
        }

        @Override
        public void run() {
            try {
                checkNotReleased();
                WindowSurface renderer = MaskedVideoView.this.renderer;
                if (renderer == null) { return; }
                MaskTextureRenderer maskRenderer = MaskedVideoView.this.maskRenderer;
                if (maskRenderer == null) { return; }
                // The texture creation and bitmap upload need the context current on this thread.
                renderer.makeCurrent();

                Bitmap bitmap = null;

                // The factory is read without the lock and its bitmap is built here, on the render
                // thread.
                if (maskFactory != null) {
                    bitmap = maskFactory.createBitmap();
                }

                // No factory or a null bitmap clears the mask but keeps the cached texture for
                // later uploads.
                if (bitmap == null) {
                    maskRenderer.setMaskTexture(null);
                    return;
                }

                int textureId = ensureTexture(renderer);
                GlTexture texture = new GlTexture(textureId, GlConstants.GL_TEXTURE_2D, GlUtils.TextureParams.createDefault());
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());
                // Binding first makes texImage2D replace level 0 of the cached texture with the
                // bitmap's pixels at the bitmap's own size.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                maskRenderer.setMaskTexture(texture);
            } catch (Throwable throwable) {
                MovieTextureListener listener = getMovieTextureListener();
                if (listener != null) {
                    listener.onError(throwable);
                }
            }
        }
    }

    public final class ReleaseRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Made current first so deleting the program and the mask texture reaches the
                // context that owns them.
                RenderSurface renderer = MaskedVideoView.this.renderer;
                if (renderer != null) {
                    renderer.makeCurrent();
                }

                MaskProgram maskRenderer = MaskedVideoView.this.maskRenderer;
                if (maskRenderer != null) {
                    maskRenderer.release();
                    Integer textureId = uploadRunnable.getTextureId();
                    // A null or -1 ID is skipped, and because this sits inside the drawer check,
                    // the texture is deleted only when a drawer exists.
                    if (textureId != null && textureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        GlUtils.checkGlError("glDeleteTextures");
                    }
                }
                // The video SurfaceTexture is released before the window surface and the context
                // it was created in.
                SurfaceTexture videoTexture = surfaceTexture;
                if (videoTexture != null) {
                    videoTexture.release();
                    surfaceTexture = null;
                }
                releaseResources();
                // The EGL context goes last, after every surface and object that used it.
                eglCore.release();
            } catch (Throwable throwable) {
                MovieTextureListener listener = getMovieTextureListener();
                if (listener != null) {
                    listener.onError(throwable);
                }
            }
            // Outside the try, so the thread quits even when a release step throws; quitSafely
            // lets messages already due finish and drops later delayed ones.
            renderThread.quitSafely();
        }
    }
}
