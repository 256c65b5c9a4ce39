/*
 * Builds an explicit Intent for WebSearchActivity that carries the max-choices count and the
 * keyword.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import app.picker.PickerIntentFactory
import com.garviria.renrenex.ui.search.media.WebSearchActivity

object WebSearchIntentFactory : PickerIntentFactory {
    override fun createIntent(
        activity: Activity,
        keyword: String?,
        maxChoices: Int,
    ): Intent = Intent(activity, WebSearchActivity::class.java)
        .putExtra("params_max_choices", maxChoices)
        .putExtra("is_search_background", false)
        .putExtra("keyword", keyword)
}
