/*
 * Carries one template tap together with the user's VIP status, and derives the template's lock
 * state from the two.
 */
package template.select

import com.garviria.renrenex.api.model.TemplateModel

data class TemplateClickEvent(
    val categoryId: String? = null,
    val categoryName: String? = null,
    val template: TemplateModel,
    val isVipUser: Boolean
) {
    val isLocked: Boolean
        get() {
            // Locked only when the template needs a subscription and the user isn't VIP; a VIP
            // user never sees a lock.
            val isVipWithoutVipUser = isVipTemplate && !isVipUser
            return isVipWithoutVipUser
        }

    val templateId: String
        get() {
            return template.id
        }

    val isVipTemplate: Boolean
        get() {
            return template.isAvailableBySubscription()
        }
}
