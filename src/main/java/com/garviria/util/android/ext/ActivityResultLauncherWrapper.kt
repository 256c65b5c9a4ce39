/*
 * Lets each launch carry its own result callback: launch, contract and unregister go straight to
 * the delegate, while one stored callback waits for deliverResult. launchWithCallback stores the
 * callback before launching, and deliverResult, callable only inside the module, runs it once.
 */
package com.garviria.util.android.ext

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

class ActivityResultLauncherWrapper<I, O>(
    private val delegate: ActivityResultLauncher<I>
): ActivityResultLauncher<I>() {

    /**
     * Only one callback is held, so a second launchWithCallback before a result arrives replaces
     * the first.
     */
    private var pendingCallback: (O) -> Unit = {}

    override val contract: ActivityResultContract<I, *>
        get() = delegate.contract

    override fun launch(input: I, options: ActivityOptionsCompat?) {
        delegate.launch(input, options)
    }

    override fun unregister() {
        delegate.unregister()
    }

    internal fun deliverResult(value: O) {
        pendingCallback(value)
        // Resetting to a no-op means a later result with no new launchWithCallback does nothing.
        pendingCallback = {}
    }

    fun launchWithCallback(
        input: I,
        resultAction: (O) -> Unit
    ) {
        pendingCallback = resultAction
        launch(input)
    }
}
