/*
 * Shows a download progress dialog driven by an Int? LiveData, where -1 marks completion, -2 and
 * -3 dismiss the dialog, and other values are progress. The dialog is created on the first value
 * that is not a dismiss code and is torn down when the lifecycle owner is destroyed.
 */
package com.garviria.renrenex.content.store.view

import android.app.ProgressDialog
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.garviria.util.ScreenUtils
import resources.R

class ProgressHelper {
    /**
     * Shared by the LiveData observer and the lifecycle callback; null while no dialog is shown.
     */
    private var progressDialog: ProgressDialog? = null

    fun observeProgress(context: Context, lifecycleOwner: LifecycleOwner, progressLiveData: LiveData<Int?>) {
        val progressComplete = context.getString(R.string.download_complete)
        val progressUndone = context.getString(R.string.download_undone)

        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        })

        progressLiveData.observe(lifecycleOwner) {
            // Null values are ignored.
            if (it != null) {
                val message = when (it) {
                    -1 -> progressComplete
                    else -> progressUndone
                }

                if (progressDialog == null) {
                    // A dismiss code with no dialog showing does nothing. Example: 40 creates a
                    // dialog at 40, then -1 switches the message to complete, then -2 dismisses
                    // it.
                    if (it != -3 && it != -2) {
                        progressDialog = ScreenUtils.createProgressDialog(context, message).apply {
                            progress = it
                            show()
                        }
                    }
                }
                // Also runs right after creation, applying the same message and progress again.
                progressDialog?.apply {
                    if (it == -3 || it == -2) {
                        dismiss()
                        progressDialog = null
                    } else if (it == -1) {
                        setMessage(progressComplete)
                    } else {
                        setMessage(progressUndone)
                        progress = it
                    }
                }
            }
        }
    }
}
