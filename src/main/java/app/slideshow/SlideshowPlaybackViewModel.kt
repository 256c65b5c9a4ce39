package app.slideshow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SlideshowPlaybackViewModel: ViewModel() {
    private var enabled2 = MutableLiveData(true)
    val enabled = enabled2 as LiveData<Boolean>

    private var duration2 = MutableLiveData(1f)
    val duration = duration2 as LiveData<Float>

    private var playingTime2 = MutableLiveData(0f)
    val playingTime = playingTime2 as LiveData<Float>

    private var progress2 = MutableLiveData(0f)
    val progress = progress2 as LiveData<Float>

    fun setEnabled(isEnabled: Boolean) {
        // A null value counts as true; the value is set only on a real change.
        if ((enabled2.value ?: true) != isEnabled) {
            enabled2.value = isEnabled
        }
    }

    fun toggleEnabled() {
        enabled2.value = !(enabled2.value ?: true)
    }

    fun setDuration(duration: Float) {
        duration2.value = duration
    }

    fun setPlayingTime(playingTime: Float) {
        playingTime2.value = playingTime
    }

    fun updateProgress(normalizedProgress: Float) {
        // Scales by duration (1 if unset), e.g. 0.5 with duration 4 gives 2; progress receives
        // this time, not the fraction.
        val newTime = normalizedProgress * (duration2.value ?: 1f)
        playingTime2.value = newTime
        progress2.value = newTime
    }
}
