/*
 * Builds a picker launch intent from an activity, an optional keyword and a choice limit.
 */
package app.picker

import android.app.Activity
import android.content.Intent

interface PickerIntentFactory {
    
    fun createIntent (activity: Activity, keyword: String?, maxChoices: Int): Intent
}
