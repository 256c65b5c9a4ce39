package activityresult

import android.content.Intent

/**
 * One result delivered to the editor activity, held until a picker step takes it. handled tells
 * whether a step has already dealt with it.
 */
data class ActivityResultHolder(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?,
    val handled: Boolean,
)
