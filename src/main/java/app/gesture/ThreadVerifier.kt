package app.gesture

import android.os.Looper

/**
 * Checks that gestures are observed from the main thread, where the detector's callbacks run.
 */
open class ThreadVerifier {
    open fun verify() {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "Gestures must be observed on the main thread"
        }
    }
}
