package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [read] gives a value, for at most [timeoutMs]; returns the last value read. */
fun <T> await(timeoutMs: Long = 10_000, read: () -> T?): T? {
    val end = System.currentTimeMillis() + timeoutMs
    while (read() == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return read()
}
