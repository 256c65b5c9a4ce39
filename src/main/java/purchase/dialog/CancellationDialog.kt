/*
 * A bottom sheet that shows a cancellation title naming the yearly or monthly membership, plus
 * instruction text written in markdown whose links call onNavigateToCancellationSurvey. The init
 * block fills the views and then sets the content and sheet behaviour. Tapping the icon and any
 * dismissal both call onDismissAction.
 */
package purchase.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import app.purchase.binding.PurchaseItemBinding
import com.garviria.renrenex.purchase.R
import com.garviria.util.android.ext.expandBottomSheet
import com.garviria.util.android.ext.setDismissOnHidden
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.noties.markwon.Markwon
import ru.noties.markwon.SpannableConfiguration
import ru.noties.markwon.spans.SpannableTheme

class CancellationDialog(
    context: Context,
    private val isAnnualPlan: Boolean,
    private val onNavigateToCancellationSurvey: (String) -> Unit,
    private val onDismissAction: () -> Unit
) : BottomSheetDialog(context, R.style.PPBottomSheetDialogTheme) {

    /**
     * This initializer is declared before the init block, so it runs first and the binding exists
     * when the setup methods use it.
     */
    private val binding = PurchaseItemBinding.inflate(LayoutInflater.from(context))

    init {
        setupTitle()
        setupCancellationInstructions()
        initViews()
    }

    // Links in the instruction text lead to the cancellation survey
    private fun buildMarkdown(hyperlinkColor: Int): SpannableConfiguration {
        return SpannableConfiguration.builder(context)
            .theme(SpannableTheme.builder().linkColor(hyperlinkColor).build())
            .linkResolver { _, link ->
                onNavigateToCancellationSurvey(link)
            }
            .build()
    }

    private fun setupCancellationInstructions() {
        val hyperlinkColor = context.getColor(R.color.hyperlink)
        val markwon = buildMarkdown(hyperlinkColor)
        val doc = Markwon.markdown(markwon, context.getString(R.string.cancellation_dialog_instruction_description))

        binding.cancellationInstruction.apply {
            // Without a LinkMovementMethod, the link spans in the text would not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = doc
        }
    }

    private fun setupTitle() {
        binding.valueText.text = context.getString(
            R.string.cancellation_dialog_instruction_title,
            if (isAnnualPlan) {
                context.getString(R.string.benefits_membership_year)
            } else {
                context.getString(R.string.benefits_membership_month)
            }
        )
        binding.animationView.setOnClickListener {
            // Taps during playback are ignored. Otherwise the animation rewinds to its first frame
            // and plays again.
            if (binding.animationView.isAnimating) return@setOnClickListener
            binding.animationView.frame = 0
            binding.animationView.playAnimation()
        }
    }

    private fun initViews() {
        setContentView(binding.root)
        setCanceledOnTouchOutside(true)
        // Setting the content view first gives these sheet helpers a content view to work on.
        expandBottomSheet()
        setDismissOnHidden()

        // This calls the callback only. The dialog is not dismissed here.
        binding.iconImage.setOnClickListener {
            onDismissAction()
        }

        setOnDismissListener {
            onDismissAction()
        }
    }
}
