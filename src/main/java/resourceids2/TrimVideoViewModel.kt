package resourceids2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garviria.common.MediaTime
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Locale

/**
 * State of the trim-video screen: the chosen range, the playback position, mute and play state.
 * Playback loops inside the range: a position at or past the range end asks for a seek.
 */
class TrimVideoViewModel : ViewModel() {
    val startTime = MutableLiveData<MediaTime>()
    val endTime = MutableLiveData<MediaTime>()
    val currentTime = MutableLiveData<MediaTime>()
    val isMuted = MutableLiveData<Boolean>()
    val playState = MutableLiveData<PlayState>()

    private val seekSubject = PublishSubject.create<MediaTime>()

    /** Emits the position that ran past the range end; the screen seeks back to the start. */
    val seekRequests: Observable<MediaTime> = seekSubject

    /** Length of the chosen range as m:ss. */
    val videoTitle: LiveData<String> = MediatorLiveData<String>().apply {
        val update = {
            val start = startTime.value
            val end = endTime.value
            if (start != null && end != null) {
                val seconds = (end - start).timeInSecondInt
                value = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
            }
        }
        addSource(startTime) { update() }
        addSource(endTime) { update() }
    }

    @Volatile
    private var dragging = false

    fun setTrimRange(start: MediaTime, end: MediaTime) {
        startTime.value = start
        endTime.value = end
    }

    /** Called from the position poll, off the main thread. */
    fun setCurrentTime(time: MediaTime) {
        currentTime.postValue(time)
        val end = endTime.value ?: return
        if (!dragging && time >= end) {
            seekSubject.onNext(time)
        }
    }

    fun setDragging(isDragging: Boolean) {
        dragging = isDragging
    }
}
