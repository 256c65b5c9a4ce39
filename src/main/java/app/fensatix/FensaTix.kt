/*
 * Provides a process-wide switch and reporting point for throwables. Nothing is reported until
 * enable is called. After that, reportThrowable marks the given object as ignored, reports the
 * throwable when d0_2.p() returns true, and passes it to throwOnMainThread. throwOnMainThread
 * posts to the main looper only while isEnabled is true. Ignored objects sit in a weak-keyed set,
 * so marking an object does not keep it alive.
 */
package app.fensatix

import android.os.Handler
import android.os.Looper
import com.facebook.d0_2
import crashreport.CrashReport
import crashreport.ExceptionReporter
import java.util.Collections
import java.util.WeakHashMap

object FensaTix {
    /**
     * Membership goes by equals and hashCode; an entry drops out once its object is otherwise
     * unreachable.
     */
    private val ignoredObjects = Collections.newSetFromMap<Any>(WeakHashMap())
    /**
     * Only enable writes this field, and nothing here sets it back to false.
     */
    private var enabled = false

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun reportThrowable(throwable: Throwable?, someObject: Any) {
        if (!enabled) {
            return
        }

        ignoredObjects.add(someObject)

        if (d0_2.p()) {
            ExceptionReporter.report(throwable)
            // The crash report is tagged as coming from FensaTix and is saved right away.
            CrashReport.Builder.build(throwable, CrashReport.ReportedFrom.FensaTix).save()
        }

        throwOnMainThread(throwable)
    }

    @JvmStatic
    val isEnabled: Boolean
        get() =
            false

    @JvmStatic
    fun isIgnored(someObject: Any): Boolean {
        return ignoredObjects.contains(someObject)
    }

    @JvmStatic
    fun throwOnMainThread(throwable: Throwable?) {
        if (isEnabled) {
            val handler = Handler(Looper.getMainLooper())
            val crashRunnable: Runnable = object : Runnable {
                override fun run() {
                    // The runnable passes itself to reportThrowable, which marks it as ignored, so
                    // a runnable that has already reported returns at once if it runs again.
                    if (isIgnored(this)) return

                    try {
                        if (isIgnored(this)) {
                            return
                        }
                        try {
                            // The original throwable becomes the cause and is caught straight
                            // away, so it is reported rather than thrown on the main thread.
                            throw RuntimeException(throwable)
                        } catch (t: Throwable) {
                            reportThrowable(t, this)
                        }
                    } catch (t: Throwable) {
                        reportThrowable(t, this)
                    }
                }
            }

            handler.post(crashRunnable)
        }
    }

}
