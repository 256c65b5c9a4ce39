/*
 * Holds slideshow playback state as LiveData, each value exposed read-only over a private
 * MutableLiveData. Setters assign value, so they must run on the main thread.
 */
package app.slideshow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SlideshowPlaybackViewModel: ViewModel() {
    private var mutableEnabled = MutableLiveData(true)
    val enabled = mutableEnabled as LiveData<Boolean>

    private var mutableDuration = MutableLiveData(1f)
    val duration = mutableDuration as LiveData<Float>

    private var mutablePlayingTime = MutableLiveData(0f)
    val playingTime = mutablePlayingTime as LiveData<Float>

    private var mutableProgress = MutableLiveData(0f)
    val progress = mutableProgress as LiveData<Float>

    fun setEnabled(isEnabled: Boolean) {
        // A null value counts as true, and observers are notified only when the flag actually
        // changes.
        if ((mutableEnabled.value ?: true) != isEnabled) {
            mutableEnabled.value = isEnabled
        }
    }

    fun toggleEnabled() {
        mutableEnabled.value = !(mutableEnabled.value ?: true)
    }

    fun setDuration(duration: Float) {
        mutableDuration.value = duration
    }

    fun setPlayingTime(playingTime: Float) {
        mutablePlayingTime.value = playingTime
    }

    fun updateProgress(normalizedProgress: Float) {
        // Converts a 0..1 fraction to time: 0.5 with duration 4 gives 2, which is stored in both
        // playingTime and progress.
        val newTime = normalizedProgress * (mutableDuration.value ?: 1f)
        mutablePlayingTime.value = newTime
        mutableProgress.value = newTime
    }
}
