package com.garviria.android.renrenex.controller.share.ui;

import android.media.MediaPlayer;
import android.widget.VideoView;

/** Loops the video and starts its playback once it is prepared.
 *
 */
final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoView videoView;

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Looping is set before starting, so playback repeats until paused or stopped.
        mp.setLooping(true);
        this.videoView.start();
    }

    LoopingPreparedListener(VideoView videoView) {
        this.videoView = videoView;
    }
}
