/*
 * Turns a CtaStatus into the drawable, label and colour of a call-to-action, and picks the status
 * for a template from its subscription flag and the user's VIP state. Only Installed, Free and
 * VipOnly are handled; any other status makes the three lookup methods throw
 * IllegalArgumentException.
 */
package com.garviria.renrenex.content.template.domain

import android.content.Context
import android.graphics.drawable.Drawable
import app.store.CtaStatus
import resources.CtaColors
import resources.CtaDrawables
import resources.CtaStrings
import com.garviria.renrenex.api.model.TemplateModel

object CtaStatusMapper {
    fun getCtaDrawable(context: Context, ctaStatus: CtaStatus): Drawable? {
        return when (ctaStatus) {
            CtaStatus.Installed -> context.getDrawable(CtaDrawables.INSTALLED)
            CtaStatus.Free -> context.getDrawable(CtaDrawables.FREE)
            is CtaStatus.VipOnly -> context.getDrawable(CtaDrawables.VIP_ONLY)
            else -> throw IllegalArgumentException("illegal ctaStatus: $ctaStatus")
        }
    }

    /**
     * Free and Installed share one label, while VipOnly gets its own.
     */
    fun getCtaText(context: Context, ctaStatus: CtaStatus): String {
        return when (ctaStatus) {
            CtaStatus.Free, CtaStatus.Installed -> context.getString(CtaStrings.FREE_OR_INSTALLED)
            is CtaStatus.VipOnly -> context.getString(CtaStrings.VIP_ONLY)
            else -> throw IllegalArgumentException("illegal ctaStatus: $ctaStatus")
        }
    }

    /**
     * Returns a colour constant directly, so no Context is needed.
     */
    fun getCtaColor(ctaStatus: CtaStatus): Int {
        return when (ctaStatus) {
            CtaStatus.Free -> CtaColors.FREE
            CtaStatus.Installed -> CtaColors.INSTALLED
            is CtaStatus.VipOnly -> CtaColors.VIP_ONLY
            else -> throw IllegalArgumentException("illegal ctaStatus: $ctaStatus")
        }
    }

    /**
     * A subscription template gives Installed for a VIP user and VipOnly carrying emptyPlaceholder
     * otherwise. A template without a subscription is Free whatever the VIP flag.
     */
    fun getCtaStatus(
        template: TemplateModel,
        isVipUser: Boolean
    ): CtaStatus {
        return if (template.isAvailableBySubscription()) {
            if (isVipUser) CtaStatus.Installed
            else CtaStatus.VipOnly(emptyPlaceholder)
        } else {
            CtaStatus.Free
        }
    }
}
