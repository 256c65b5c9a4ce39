/*
 * Adds activity helpers: a window screenshot, finishing without a transition, a liveness check,
 * toasts that are skipped for missing or dying activities, and a wrapper around activity-result
 * registration. All the toast helpers funnel into the two makeToast overloads, which show a toast
 * only when isRunning holds and return that Toast or null. The ActivityUtils object repeats these
 * as static calls that take the activity as an argument.
 */
package com.garviria.util.android.ext

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.StringRes
import com.garviria.util.android.AppHolder

/**
 * Copies the root view's drawing cache, cropping the status bar off the top and the navigation bar
 * off the bottom. With a 1080x2000 cache, a 60 status bar and a 120 navigation bar, the bitmap
 * starts at y=60 and is 1820 tall. The cache is enabled only for the copy.
 */
fun Activity.captureBitmap(
    withoutStatusBar: Boolean = true,
    withoutNavigationBar: Boolean = true
): Bitmap {
    val view: View = window.decorView.rootView
    view.isDrawingCacheEnabled = true
    val statusBarHeight = if (withoutStatusBar) AppHolder.displayInfo.statusBarHeight else 0
    val navigationBarHeight = if (withoutNavigationBar) AppHolder.displayInfo.navigationBarHeight else 0
    val screenshotBmp: Bitmap = Bitmap.createBitmap(
        view.drawingCache,
        0,
        statusBarHeight,
        view.drawingCache.width,
        view.drawingCache.height - statusBarHeight - navigationBarHeight
    )
    view.isDrawingCacheEnabled = false
    return screenshotBmp
}

fun Activity.finishWithoutAnimation() {
    finish()
    // Called after finish so that the zero resources replace the exit transition with none.
    overridePendingTransition(0, 0)
}

/**
 * Null counts as not running, as does an activity that is finishing or destroyed.
 */
fun Activity?.isRunning(): Boolean {
    return this != null && !this.isDestroyed && !this.isFinishing
}

fun <I, O> ComponentActivity.registerForResultWrapper(
    contract: ActivityResultContract<I, O>
): ActivityResultLauncherWrapper<I, O> {
    // Assigned after registration; the callback delivers results to it
    lateinit var postponed: ActivityResultLauncherWrapper<I, O>

    // The callback runs only when a result arrives, and by then postponed has been assigned below.
    val originalLauncher = registerForActivityResult(contract) { result ->
        postponed.deliverResult(result)
    }

    postponed = ActivityResultLauncherWrapper(originalLauncher)

    return postponed
}

fun Activity?.showLongToast(@StringRes messageId: Int): android.widget.Toast? {
    return makeToast(messageId, android.widget.Toast.LENGTH_LONG)
}

fun Activity?.showLongToast(message: String): android.widget.Toast? {
    return makeToast(message, android.widget.Toast.LENGTH_LONG)
}

fun Activity?.showShortToast(@StringRes messageId: Int): android.widget.Toast? {
    return makeToast(messageId, android.widget.Toast.LENGTH_SHORT)
}

fun Activity?.showShortToast(message: String): android.widget.Toast? {
    return makeToast(message, android.widget.Toast.LENGTH_SHORT)
}

fun Activity?.makeToast(@StringRes messageId: Int, length: Int): android.widget.Toast? {
    // Returns the shown Toast straight from the function; a null or non-running activity gets no
    // toast and null.
    return if (this != null && this.isRunning()) {
        val toast = android.widget.Toast.makeText(this, messageId, length)
        toast.show()
        return toast
    } else {
        null
    }
}

fun Activity?.makeToast(message: String, length: Int): android.widget.Toast? {
    return if (this != null && this.isRunning()) {
        val toast = android.widget.Toast.makeText(this, message, length)
        toast.show()
        return toast
    } else {
        null
    }
}

/**
 * The same calls for callers that pass the activity as an argument (and for Java).
 */
object ActivityUtils {
    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean = activity.isRunning()

    @JvmStatic
    fun finishWithoutAnimation(activity: Activity) = activity.finishWithoutAnimation()

    @JvmStatic
    fun showLongToast(activity: Activity?, @StringRes messageId: Int) = activity.showLongToast(messageId)

    @JvmStatic
    fun showLongToast(activity: Activity?, message: String) = activity.showLongToast(message)

    @JvmStatic
    fun showShortToast(activity: Activity?, @StringRes messageId: Int) = activity.showShortToast(messageId)

    @JvmStatic
    fun showShortToast(activity: Activity?, message: String) = activity.showShortToast(message)

    @JvmStatic
    fun showMessage(activity: Activity?, message: String) = activity.showLongToast(message)
}
