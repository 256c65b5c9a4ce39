/*
 * Pairs a Context with a content Uri and checks whether the Uri can currently be opened for
 * reading.
 */
package app.video

import android.content.Context
import android.net.Uri

class AndroidMediaFile(
    val context: Context,
    val uri: Uri
) {
    fun isOpenable(): Boolean {
        return runCatching {
            val stream = context.contentResolver.openInputStream(uri)
            stream?.close()
            stream != null
        }.getOrDefault(false)
    }
}
