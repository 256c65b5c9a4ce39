package app.templates

import com.garviria.renrenex.api.model.TemplateModel

/**
 * An immutable data class that represents a template model.
 */
data class TemplateUiModel(
    val templateModel: TemplateModel,
    val isVipUser: Boolean,
    val isHighlighted: Boolean = false
)
