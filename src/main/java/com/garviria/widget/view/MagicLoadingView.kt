/*
 * Shows a loading overlay made of a Glide-loaded asset image, a Lottie text animation and a skip
 * button that appears after a delay. The constructor chain ends in initViews, which sets up the
 * skip button and Lottie text and leaves the root invisible. setLifecycleScope or bindLifecycle
 * must be called before show, because show launches the delayed reveal in that scope. hide clears
 * the image, hides the root and cancels any pending reveal.
 */
package com.garviria.widget.view

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import binding.LottieBinding
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.TextDelegate
import com.bumptech.glide.Glide
import com.garviria.renrenex.util.AppEnvironment
import ext.configureSkipButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.MarqueeStrings

class MagicLoadingView : FrameLayout {
    // region ATTRIBUTE
    private val binding = LottieBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Needed before show; stays null until a setter provides it.
     */
    private var lifecycleScope: LifecycleCoroutineScope? = null

    /**
     * The pending skip-button reveal, at most one at a time.
     */
    private var job: Job? = null
    // endregion

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    // region PRIVATE
    private fun getLocalizedString(resourceId: Int): String {
        return context.getString(resourceId)
    }

    private fun configureLottie(lottie: LottieAnimationView) {
        // Replace all fonts by DEFAULT.
        lottie.setFontAssetDelegate(object : FontAssetDelegate() {
            // Every font family named by the animation resolves to the default typeface.
            override fun fetchFont(fontFamily: String): Typeface {
                return Typeface.DEFAULT
            }
        })

        val textDelegate = TextDelegate(lottie).apply {
            // Lottie replaces text whose content equals the first argument, so these keys must
            // match the animation.
            setText("sparkle_loading.marquee.message_1 please replace this dynamic text with our own key", getLocalizedString(MarqueeStrings.message1))
            setText("sparkle_loading.marquee.message_2 please replace this dynamic text with our own key", getLocalizedString(MarqueeStrings.message2))
            setText("sparkle_loading.marquee.message_3 please replace this dynamic text with our own key", getLocalizedString(MarqueeStrings.message3))
        }

        lottie.setTextDelegate(textDelegate)
    }

    private fun loadBackground() {
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/loading_magic_small.webp"))
            .into(binding.image)

        binding.animatedText.apply {
            playAnimation()
        }
    }

    private fun initViews() {
        binding.skipButton.let {
            it.configureSkipButton(fixed = true)
        }

        // Kept invisible until show is called.
        binding.root.visibility = View.INVISIBLE

        binding.animatedText.run {
            configureLottie(this)
        }
    }

    private fun showSkipButtonLater() {
        // Throws IllegalStateException when no scope was set.
        val scope = checkNotNull(lifecycleScope)

        val skipButton = binding.skipButton

        // Cancelling first means repeated show calls leave a single reveal pending.
        job?.cancel()

        skipButton.visibility = View.GONE

        job = scope.launch {
            val waitTime = AppEnvironment.TimeoutDurations.startupDelay
            // The button stays gone for startupDelay before being revealed.
            delay(waitTime)

            skipButton.visibility = View.VISIBLE
            job = null
        }
    }
    // endregion

    // region RUNTIME SETTERS
    fun setLifecycleScope(lifecycleScope: LifecycleCoroutineScope) {
        this.lifecycleScope = lifecycleScope
    }
    // endregion

    // region PUBLIC API
    fun show() {
        binding.root.visibility = View.VISIBLE

        loadBackground()

        showSkipButtonLater()
    }

    fun hide() {
        binding.apply {
            image.setImageDrawable(null)
            root.visibility = View.GONE
        }

        // Stops a pending reveal from showing the button after the overlay is hidden.
        job?.cancel()
    }

    fun setOnSkipClickListener(onClick: () -> Unit) {
        binding.skipButton.setOnClickListener {
            onClick()
        }
    }

    /** The skip button waits on [lifecycleScope]; the same as [setLifecycleScope]. */
    fun bindLifecycle(lifecycleScope: LifecycleCoroutineScope) = setLifecycleScope(lifecycleScope)

    /** Hides the overlay and stops its animation; the same as [hide]. */
    fun stopAnimation() = hide()

    fun setSkipButtonText(textResource: Int) {
        binding.skipButton.setText(textResource)
    }
    // endregion
}
