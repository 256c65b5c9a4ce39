/*
 * Publishes the device's physical orientation, snapped to four quarter turns, only while observed:
 * onActive enables the sensor listener, onInactive disables it, and a value is posted only when
 * the bucket changes.
 */
package app.camera

import android.view.OrientationEventListener

import androidx.lifecycle.LiveData

import com.garviria.util.android.AppHolder

class OrientationLiveData : LiveData<OrientationLiveData.Orientation>() {

    enum class Orientation(
        val degree: Float,
        val degreeHorizontallyFlipped: Float,
    ) {
        PORTRAIT(0f, 0f),
        REVERSED_LANDSCAPE(270f, 90f),
        REVERSED_PORTRAIT(180f, 180f),
        LANDSCAPE(90f, 270f)
    }

    private val orientationListener = object : OrientationEventListener(AppHolder.appContext) {
        override fun onOrientationChanged(orientation: Int) {
            val currentVal = value?.ordinal
            // Rounds to the nearest quarter turn: 44 → 0 (PORTRAIT), 46 → 1 (REVERSED_LANDSCAPE),
            // 350 → 0. Enum order must match these bucket indices.
            val newVal = (orientation.plus(45).mod(360)).div(90)
            if (currentVal == null || currentVal != newVal) {
                updateOrientation(Orientation.values()[newVal])
            }
        }
    }

    private fun updateOrientation(orientation: Orientation) {
        postValue(orientation)
    }

    override fun onActive() {
        value = Orientation.PORTRAIT
        orientationListener.enable()
    }

    override fun onInactive() {
        orientationListener.disable()
    }

}
