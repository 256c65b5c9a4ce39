/*
 * Runs submitted tasks on the main thread by posting them to a main-Looper Handler.
 */
package com.garviria.renrenex

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
