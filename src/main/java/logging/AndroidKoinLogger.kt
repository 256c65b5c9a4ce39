/*
 * Sends Koin log messages to Android Log under the "[Koin]" tag, using the Log priority that
 * matches the level.
 */
package logging

import android.util.Log

import wo.b_2
import wo.c_2

class AndroidKoinLogger(level: b_2 = b_2.INFO) : c_2(level) {

    override fun a(level: b_2, msg: String) {
        when (level) {
            b_2.INFO -> {
                Log.i("[Koin]", msg)
            }

            b_2.ERROR -> {
                Log.e("[Koin]", msg)
            }

            b_2.WARNING -> {
                Log.w("[Koin]", msg)
            }

            b_2.DEBUG -> {
                Log.d("[Koin]", msg)
            }

            else -> {
                // A level outside the four matched branches is logged as an error.
                Log.e("[Koin]", msg)
            }
        }
    }
}
