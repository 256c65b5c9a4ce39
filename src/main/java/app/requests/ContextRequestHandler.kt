/*
 * Adds context attachment, start and reset steps to ActivityRequestHandler, plus nullable title
 * and label text.
 */
package app.requests

import android.content.Context
import androidx.fragment.app.FragmentActivity

interface ContextRequestHandler : ActivityRequestHandler {
    fun attach(context: Context)
    fun start(activity: FragmentActivity, requestCode: Int)
    fun reset()

    fun getTitle(): String?
    fun getLabel(): String?
}
