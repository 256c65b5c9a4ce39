package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until [read] gives a value, for at most [timeoutMs]; returns that value (read
 * once, so a read that takes what it returns keeps it), or null.
 */
fun <T> await(timeoutMs: Long = 10_000, read: () -> T?): T? {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        read()?.let { return it }
        if (System.currentTimeMillis() >= end) return null
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** As [await], with the main looper's clock going on by frames (20 ms a step), so that views are laid out and drawn. */
fun <T> awaitFrames(timeoutMs: Long = 30_000, read: () -> T?): T? {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        read()?.let { return it }
        if (System.currentTimeMillis() >= end) return null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
