/*
 * Click listener that forwards the clicked view, the four o0_2 references, the detail page binding
 * and the context it was built with to TemplateDialogs.TemplateSearchHelper.onResetClick.
 */
package com.garviria.renrenex.content.template.view

import android.content.Context
import android.view.View
import kotlin.jvm.internal.o0_2
import ui.binding.DetailPageBinding

class TemplateSearchBarClickListener(
    val queryRef: o0_2,
    val sortRef: o0_2,
    val filterRef: o0_2,
    val pageRef: o0_2,
    val binding: DetailPageBinding,
    val context: Context
) : View.OnClickListener {
    override fun onClick(view: View) {
        TemplateDialogs.TemplateSearchHelper.onResetClick(
            queryRef, sortRef, filterRef, pageRef, binding, context, view
        )
    }
}
