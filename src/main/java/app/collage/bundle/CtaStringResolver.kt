/*
 * Maps each CTA status to its button label. Statuses that carry a price show its display text, and
 * the others use a localized string fetched through a Context taken from ServiceLocator on every
 * call. The when has no else branch, so it must list every CtaStatus case.
 */
package app.collage.bundle

import android.content.Context
import app.store.CtaStatus
import com.garviria.util.ServiceLocator
import strings.CtaStrings

fun CtaStatus.ctaString(): String {
    val context: Context = ServiceLocator.get(Context::class.java)

    return when (this) {
        is CtaStatus.IapOnly -> price.displayText
        CtaStatus.Free ->
            context.getString(CtaStrings.free)
        CtaStatus.Downloadable, CtaStatus.ReadyToDownload ->
            context.getString(CtaStrings.download)

        is CtaStatus.VipAndIap -> price.displayText

        CtaStatus.Owned, CtaStatus.Installed ->
            context.getString(CtaStrings.installed)

        is CtaStatus.VipOnly -> context.getString(CtaStrings.vip)
    }
}

/**
 * The call-site form of [ctaString] that the CTA bindings use.
 */
object CtaStringResolver {
    fun resolve(status: CtaStatus): String = status.ctaString()
}
