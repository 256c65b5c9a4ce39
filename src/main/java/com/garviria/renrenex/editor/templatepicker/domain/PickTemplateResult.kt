/*
 * Holds only the id of the template that was picked.
 */
package com.garviria.renrenex.editor.templatepicker.domain

data class PickTemplateResult(val templateId: String)
