/*
 * Styles call-to-action buttons from a bundle's CtaStatus by choosing a label, a text color and a
 * background. bindCtaButton decides the plain button's look in a single when. bindCtaShadowButton
 * splits the same work into three private helpers: text color from ctaOutlineColor, label from
 * ctaText and background from applyShadowBackground. Its color choice matches bindCtaButton's, but
 * its labels come from string resources rather than the resolver.
 */
package ui.bundle

import android.content.Context
import app.collage.bundle.CtaStringResolver
import app.store.BundleUiModel
import app.store.CtaStatus
import res.ColorRes
import res.CtaDrawables
import res.CtaStrings
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.widget.view.cta.CBCTAButton
import com.garviria.widget.view.cta.CBCTAShadowButton

fun CBCTAButton.bindCtaButton(bundleUIModel: BundleUiModel) {
    textView.text = CtaStringResolver.resolve(bundleUIModel.ctaStatus)

    // Declared without a value; the compiler accepts it because every when branch assigns it
    // exactly once.
    val textColorRes: Int
    when (bundleUIModel.ctaStatus) {
        // Owned and Installed get an outline drawn in the same color as their text.
        CtaStatus.Installed -> {
            textColorRes = ColorRes.installedColor
            this.setOutlineBackground(textColorRes)
        }
        CtaStatus.Owned -> {
            textColorRes = ColorRes.ownedColor
            this.setOutlineBackground(textColorRes)
        }
        CtaStatus.ReadyToDownload,
        is CtaStatus.VipOnly -> {
            textColorRes = ColorRes.readyColor
            this.setBackgroundResource(CtaDrawables.ctaBackground)
        }
        else -> {
            textColorRes = ColorRes.defaultColor
            this.setBackgroundResource(CtaDrawables.plainBackground)
        }
    }
    // The text color is applied last, after the when has chosen it, so every status gets one.
    textView.setTextColorRes(textColorRes)
}

fun CBCTAShadowButton.bindCtaShadowButton(context: Context, bundleUIModel: BundleUiModel) {
    ctaButton.textView.setTextColorRes(bundleUIModel.ctaOutlineColor())
    ctaButton.textView.text = bundleUIModel.ctaText(context)
    // The text color and label are set before this call, so a status that makes it throw leaves
    // the button with new text but its old background.
    this.applyShadowBackground(bundleUIModel)
}

/**
 * The status is bound in the when subject so that in the IapOnly branch it is smart-cast and can
 * be passed to the resolver as the price argument.
 */
@Suppress("MoveVariableDeclarationIntoWhen")
private fun BundleUiModel.ctaText(context: Context) = when (val ctaStatus = this.ctaStatus) {
    CtaStatus.Free,
    CtaStatus.Downloadable,
    CtaStatus.ReadyToDownload ->
        context.getString(CtaStrings.download)
    CtaStatus.Owned,
    CtaStatus.Installed ->
        context.getString(CtaStrings.owned)
    is CtaStatus.IapOnly ->
        context.getString(CtaStrings.iapPrice, CtaStringResolver.resolve(ctaStatus))
    is CtaStatus.VipOnly -> {
        context.getString(CtaStrings.vipOnly)
    }
    is CtaStatus.VipAndIap -> ""
} 


/**
 * Uses the same colors per status as bindCtaButton, with defaultColor for every status not named.
 */
private fun BundleUiModel.ctaOutlineColor() = when (this.ctaStatus) {
    CtaStatus.Owned -> ColorRes.ownedColor
    CtaStatus.Installed -> ColorRes.installedColor
    CtaStatus.ReadyToDownload,
    is CtaStatus.VipOnly ->
        ColorRes.readyColor
    else ->
        ColorRes.defaultColor
}

private fun CBCTAShadowButton.applyShadowBackground(bundleUIModel: BundleUiModel
) {
    when (bundleUIModel.ctaStatus) {
        CtaStatus.Owned ->
            this.setOutlineBackground(ColorRes.ownedColor)
        CtaStatus.Installed ->
            this.setOutlineBackground(ColorRes.installedColor)
        CtaStatus.Free,
        CtaStatus.Downloadable,
        is CtaStatus.IapOnly ->
            this.setBackgroundResource(CtaDrawables.plainBackground)
        CtaStatus.ReadyToDownload,
        is CtaStatus.VipOnly ->
            this.setBackgroundResource(CtaDrawables.shadowCtaBackground)
        else -> throw IllegalArgumentException("illegal ctaStatus: ${bundleUIModel.ctaStatus}")
    }
}
