package com.garviria.android.renrenex.controller.share.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.delegate.IntentExtraDelegate;

import java.util.HashMap;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Plays a video file, given as an intent extra, in a loop. Tapping anywhere on the container
 * closes it.
 */
public final class VideoPreviewActivity extends androidx.fragment.app.FragmentActivity {

    /** Used as a factory method to create a new intent of this activity.
     *
     * @param context to start with
     * @param videoFilePath the passed video file to preview
     * @return an intent of this activity class
     */
    public static Intent createIntent(Context context, String videoFilePath) {
        return Companion.newIntent(context, videoFilePath);
    }

    /**
     * Reads the 'videoFilePath' property through its delegate, which takes it from the passed intent.
     *
     * Thus, there's no setter below.
     */
    private String getVideoFilePath() {
        // properties[0] is the videoFilePath property built in the static initializer.
        return (String) videoFilePathDelegate.getValue(this, properties[0]);
    }
    /**
     * This key must match the one used in IntentFactory.newIntent.
     */
    private final IntentExtraDelegate videoFilePathDelegate = new IntentExtraDelegate("video_file_path", (Object)null);
    static final KProperty[] properties;

    private final void setupVideoPlayer() {
        String videoFilePath = this.getVideoFilePath();
        // A missing path finishes the activity at once instead of showing an empty player.
        if (videoFilePath != null) {
            VideoView videoView = (VideoView)this.findCachedView(R.id.video_view);
            // Playback is not started here; LoopingPreparedListener starts it once the player is
            // prepared.
            videoView.setVideoPath(videoFilePath);
            ((VideoView)this.findCachedView(R.id.video_view)).setOnPreparedListener(new LoopingPreparedListener(videoView));
        } else {
            this.finish();
        }
    }

    /**
     * The listener is on the whole container, so a tap anywhere closes the preview.
     */
    private final void bindCloseButton() {
        ((ConstraintLayout)this.findCachedView(R.id.video_preview_container))
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        VideoPreviewActivity.this.finish();
                    }
                });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before both helpers, since they look up views in this layout.
        this.setContentView(R.layout.activity_video_preview);

        this.bindCloseButton();
        this.setupVideoPlayer();
    }

    protected void onDestroy() {
        super.onDestroy();
        ((VideoView)this.findCachedView(R.id.video_view)).stopPlayback();
    }

    protected void onPause() {
        super.onPause();
        ((VideoView)this.findCachedView(R.id.video_view)).pause();
    }

    protected void onResume() {
        super.onResume();
        ((VideoView)this.findCachedView(R.id.video_view)).resume();
    }

    static {
        // Runs before any instance exists, so properties and Companion are set before
        // getVideoFilePath or createIntent can use them.
        PropertyReference1Impl videoFilePathProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoPreviewActivity.class), "videoFilePath", "getVideoFilePath()Ljava/lang/String;");
        Reflection.property1(videoFilePathProperty);
        KProperty[] delegatedProperties = new KProperty[]{videoFilePathProperty};
        properties = delegatedProperties;
        Companion = new VideoPreviewActivity.IntentFactory();
    }

    private HashMap viewCache;
    /** A static companion object is used as the factory for intents with predefined parameters */
    public static final VideoPreviewActivity.IntentFactory Companion;

    /**
     * Caches views by id, looking each one up on first use. A null result is stored but looked up
     * again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public static final class IntentFactory {

        /** Creates a new intent for this activity.
         *
         * @param context to start the activity with.
         * @param videoFilePath A path to a video file. This is passed to this activity as an extra.
         * @return The created intent of this activity.
         */
        public final Intent newIntent(Context context, String videoFilePath) {
            // A null path is allowed here; the activity then finishes in onCreate.
            Intent intent = new Intent(context, (Class<?>)VideoPreviewActivity.class);
            intent.putExtra("video_file_path", videoFilePath);
            return intent;
        }

        private IntentFactory() {
        }
    }
}
