package com.garviria.util

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.garviria.common.CBSize
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.isRunning

/**
 * Screen sizes, in pixels, and showing dialogs only while their activity is running.
 */
object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /**
     * The context's own display metrics, or the system's when there is no context.
     */
    @JvmStatic
    fun getScreenSize(context: Context?): CBSize {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return CBSize(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Height over width, so a portrait screen gives more than 1.
     */
    @JvmStatic
    fun screenAspectRatio(): Float = getScreenHeight().toFloat() / getScreenWidth()

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp.dpToPx()

    @JvmStatic
    fun createProgressDialog(context: Context?, message: String?): ProgressDialog =
        ProgressDialog(context).apply {
            setMessage(message)
            setCancelable(false)
        }

    @JvmStatic
    fun showDialog(activity: Activity?, dialog: Dialog?) {
        if (dialog != null && activity.isRunning() && !dialog.isShowing) dialog.show()
    }

    @JvmStatic
    fun showDialog(activity: FragmentActivity?, dialog: DialogFragment?, tag: String?) {
        showDialogFragment(activity, dialog, tag)
    }

    @JvmStatic
    fun dismissDialog(activity: Activity?, dialog: Dialog?) {
        if (dialog != null && activity.isRunning() && dialog.isShowing) dialog.dismiss()
    }

    /**
     * Allows state loss, so a dialog asked for after onSaveInstanceState still shows.
     */
    @JvmStatic
    fun showDialogFragment(activity: FragmentActivity?, dialog: DialogFragment?, tag: String?) {
        if (dialog == null || activity == null || !activity.isRunning()) return
        activity.supportFragmentManager.beginTransaction()
            .add(dialog, tag)
            .commitAllowingStateLoss()
    }
}
