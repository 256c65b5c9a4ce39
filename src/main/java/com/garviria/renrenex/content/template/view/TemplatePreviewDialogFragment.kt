/*
 * Shows one template in a TouchDismissDialog, built from the arguments newInstance puts in the
 * bundle: the animated thumbnail when one was given, otherwise the still one, plus a VIP badge on
 * VIP templates whose image depends on whether the user is VIP. Tapping the image logs an
 * analytics event, calls onPreviewClick and dismisses. The arguments are read back through
 * delegates, so they come from the bundle, but onPreviewClick is a plain field that is not in the
 * arguments and must be set on each instance.
 */
package com.garviria.renrenex.content.template.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.extras.FragmentBooleanArgument
import app.extras.FragmentStringArgument
import ui.binding.CardPairBinding
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.AnalyticsEvents
import org.koin.android.ext.android.inject
import ui.popup.TouchDismissDialog
import resources.CtaDrawables
import resources.LayoutIds

class TemplatePreviewDialogFragment : DialogFragment() {

    var onPreviewClick: (() -> Unit)? = null
    private val analytics by inject<AnalyticsEvents>()
    /**
     * Set in createContentView during onCreateDialog; getBinding throws if it is used before that.
     */
    private var binding: CardPairBinding? = null

    private val thumbnailUrl by FragmentStringArgument(key = ARG_THUMBNAIL_URL, defaultValue = "")
    private val animatedThumbnailUrl by FragmentStringArgument(
        key = ARG_ANIMATED_THUMBNAIL_URL,
        defaultValue = ""
    )
    private val isVipTemplate by FragmentBooleanArgument(
        key = ARG_IS_VIP_TEMPLATE,
        defaultValue = false
    )
    private val isVipUser by FragmentBooleanArgument(key = ARG_IS_VIP_USER, defaultValue = false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return TouchDismissDialog.create(requireContext(), createContentView(requireContext()))
    }

    private fun updateVipIcon() {
        val vipIcon = getBinding().secondImageView
        val vipIconContainer = getBinding().thumbnailCard
        // The whole badge container is hidden for non-VIP templates, and the early return leaves
        // the icon untouched.
        vipIconContainer.isVisible = isVipTemplate
        if (!isVipTemplate) return
        vipIcon.setImageResource(
            if (isVipUser) CtaDrawables.previewVipBadgeVipUser
            else CtaDrawables.previewVipBadgeNonVipUser
        )
    }

    private fun createContentView(context: Context): View {
        // Inflated with no parent because the view becomes the dialog's content, not part of a
        // fragment layout.
        binding = CardPairBinding.bind(LayoutInflater.from(context).inflate(LayoutIds.templatePreviewDialog, null, false))

        getBinding().imageView.setOnClickListener { onImageClicked(it) }

        // prefer the animated thumbnail when there is one
        val imageUrl = if (animatedThumbnailUrl.isEmpty()) thumbnailUrl else animatedThumbnailUrl
        Glide.with(getBinding().imageView).load(imageUrl).into(getBinding().imageView)

        updateVipIcon()

        return getBinding().rootView
    }

    private fun onImageClicked(view: View) {
        analytics.openPreviewedTemplate(from = "preview")
        // Called before dismiss, so the callback runs while the fragment is still attached.
        onPreviewClick?.invoke()
        dismiss()
    }

    private fun getBinding(): CardPairBinding = binding!!


    companion object {
        private const val ARG_THUMBNAIL_URL = "arg_thumbnail_url"
        private const val ARG_ANIMATED_THUMBNAIL_URL = "arg_animated_thumbnail_url"
        private const val ARG_IS_VIP_TEMPLATE = "arg_is_vip_template"
        private const val ARG_IS_VIP_USER = "arg_is_vip_user"

        fun newInstance(
            thumbnailUrl: String,
            animatedThumbnailUrl: String?,
            isVipTemplate: Boolean,
            isVipUser: Boolean
        ): TemplatePreviewDialogFragment {
            return TemplatePreviewDialogFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString(ARG_THUMBNAIL_URL, thumbnailUrl)
                    // orEmpty turns a null into the empty string that the empty check above treats
                    // as no animated thumbnail.
                    bundle.putString(ARG_ANIMATED_THUMBNAIL_URL, animatedThumbnailUrl.orEmpty())
                    bundle.putBoolean(ARG_IS_VIP_TEMPLATE, isVipTemplate)
                    bundle.putBoolean(ARG_IS_VIP_USER, isVipUser)
                }
            }
        }
    }
}
