/*
 * Identifies a chosen template by id, with an optional category and click event.
 */
package template.select

data class TemplateSelection(
    val categoryId: String?,
    val templateId: String,
    val clickEvent: TemplateClickEvent? = null
) {
    
    companion object {
        val EMPTY: TemplateSelection = TemplateSelection(null, "")
    }
}
