package com.garviria.util.android.ext

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract

/**
 * Registers [contract] and returns a launcher whose launchWithCallback runs its callback with the
 * result. Like registerForActivityResult, it must be called before the activity is started.
 */
fun <I, O> ComponentActivity.registerLauncher(
    contract: ActivityResultContract<I, O>
): ActivityResultLauncherWrapper<I, O> {
    lateinit var wrapper: ActivityResultLauncherWrapper<I, O>
    val delegate = registerForActivityResult(contract) { result -> wrapper.deliverResult(result) }
    wrapper = ActivityResultLauncherWrapper(delegate)
    return wrapper
}
