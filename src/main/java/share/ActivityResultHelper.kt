package share

import android.content.Context
import android.content.Intent
import io.reactivex.Observable

/**
 * Implemented by the screen that hosts the share targets: it starts the share intents for a
 * result and publishes every result it gets back.
 */
interface ActivityResultHelper {

    val context: Context

    val resultStream: Observable<ShareResultEvent>

    fun startForResult(intent: Intent, requestCode: Int): Observable<ShareResultEvent>

    data class ShareResultEvent(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?
    )
}
