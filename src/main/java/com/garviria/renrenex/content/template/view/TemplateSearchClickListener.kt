/*
 * Click listener that passes the clicked view, the four o0_2 references and the activity it was
 * built with to TemplateSearchActivity.resetFiltersBridge.
 */
package com.garviria.renrenex.content.template.view

import android.view.View
import kotlin.jvm.internal.o0_2

class TemplateSearchClickListener(
    val queryRef: o0_2,
    val sortRef: o0_2,
    val filterRef: o0_2,
    val pageRef: o0_2,
    val activity: TemplateSearchActivity
) : View.OnClickListener {
    override fun onClick(view: View) =
        TemplateSearchActivity.resetFiltersBridge(queryRef, sortRef, filterRef, pageRef, activity, view)
}
