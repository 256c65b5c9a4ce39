/*
 * Either Delayed, with a delay flag, or Loaded, with a category list whose entries may be null.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.api.model.TemplateCategory

sealed class TemplateLoadState {
    class Delayed(val shouldDelay: Boolean) : TemplateLoadState()
    class Loaded(val templateCategoryList: List<TemplateCategory?>) : TemplateLoadState()
}
