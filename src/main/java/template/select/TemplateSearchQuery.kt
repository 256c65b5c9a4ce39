/*
 * Holds the template search filters: a term, a size and a photo-count option.
 */
package template.select

import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.util.isNotNullOrEmpty

data class TemplateSearchQuery(
    val searchTerm: String?,
    val size: SizeFilter?,
    val numberOfPhoto: FrameOption?
) {
    fun hasCriteria(): Boolean {
        // Null and empty terms count as unset.
        return searchTerm.isNotNullOrEmpty() || size != null || numberOfPhoto != null
    }
}
