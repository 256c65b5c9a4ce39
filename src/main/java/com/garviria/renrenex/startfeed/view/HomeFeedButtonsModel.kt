/*
 * Binds the home feed's button row, sends each button click to the FeedEventListener and animates
 * the fast-mode button. On each bind it looks up the views, picks the template icon and holiday
 * image visibility from one event availability check, and attaches click handlers. The
 * AtomicBoolean passed in is shared state. The first bind that finds it false sets it and plays a
 * one-time tilt, which then hands over to buttonAnimator. Later binds start buttonAnimator
 * directly. unbind stops both animations and resets the tilt, and it relies on bind having filled
 * the lateinit views.
 */
package com.garviria.renrenex.startfeed.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import animation2.SettleInterpolator
import android.animation.AnimatorListenerAdapter
import com.airbnb.epoxy.EpoxyModel
import com.garviria.renrenex.startfeed.StartFeedDrawables
import com.garviria.renrenex.startfeed.StartFeedIds
import com.garviria.renrenex.startfeed.StartFeedLayouts
import com.garviria.util.config.EventAvailability
import com.garviria.widget.view.cta.CBCTAButton
import java.util.concurrent.atomic.AtomicBoolean

class HomeFeedButtonsModel(
    private val context: Context,
    private val listener: HomeFeedEpoxyController.FeedEventListener,
    private val isAnimationShowed: AtomicBoolean,
) : EpoxyModel<View>(), ButtonAnimator.AnimationListener {

    private lateinit var gridBtn: View
    private lateinit var templateBtn: View
    private lateinit var freestyleBtn: View
    private lateinit var fastModeBtn: CBCTAButton
    private lateinit var titleText: TextView
    private lateinit var templateIconView: AppCompatImageView
    private lateinit var imgHoliday: View

    private var templateIconDrawable: Drawable? = null

    /**
     * One ButtonAnimator per model, set up once with duration 3000 and this model as its listener,
     * and reused by every bind.
     */
    private val buttonAnimator: ButtonAnimator = ButtonAnimator().also { it.setDuration(3000).setListener(this) }

    private fun onGridClick(view: View) {
        listener.onGridClick()
    }

    private fun onFreestyleClick(view: View) {
        listener.onFreestyleClick()
    }

    private fun onTemplateClick(view: View) {
        listener.onTemplateClick()
    }

    private fun onFastModeClick(view: View) {
        listener.onFastModeClick()
    }

    /**
     * Holds the tilt set from the latest startRotationAnimation so it can be cancelled; it stays
     * null until the first tilt.
     */
    private var rotationAnimator: AnimatorSet? = null

    /**
     * The set is cancelled before buttonAnimator. If cancelling it ends rotation2 and that end
     * listener starts buttonAnimator, the next call stops it again.
     */
    private fun cancelAnimations() {
        rotationAnimator?.cancel()
        buttonAnimator.cancel()
    }

    // Tilts the fast-mode button once, then hands over to the repeating button animation.
    private fun startRotationAnimation() {
        val fastOutSlowIn = DecelerateInterpolator()
        val slowOutInterpolator = SettleInterpolator()

        // Cancelling first stops an earlier tilt and the button animation, so they don't drive
        // rotation at the same time as the new set.
        cancelAnimations()

        // Scale is reset to 1, so the tilt starts at the button's normal size whatever scale it
        // had before.
        fastModeBtn.scaleX = 1f
        fastModeBtn.scaleY = 1f

        // A single target value animates from the current rotation to 15 degrees in 100 ms.
        val rotation1 = ObjectAnimator.ofFloat(fastModeBtn, "rotation", 15f).apply {
            duration = 100
            interpolator = fastOutSlowIn
        }

        val rotation2 = ObjectAnimator.ofFloat(
            fastModeBtn,
            "rotation",
            0f
        ).apply {
            duration = 600
            interpolator = slowOutInterpolator
            // The 100 ms delay equals rotation1's duration, so playTogether still runs them one
            // after the other. With the set's 600 ms delay, the button tilts from 600 to 700 ms
            // and settles back to 0 from 700 to 1300 ms.
            startDelay = 100
            addListener(object : AnimatorListenerAdapter() {
                // Only the last animation has this listener, so the repeating button animation
                // begins once the button is upright again.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    buttonAnimator.start()
                }
            })
        }

        val animatorSet = AnimatorSet().apply {
            playTogether(rotation1, rotation2)
            startDelay = 600
        }.also {
            it.start()
        }

        rotationAnimator = animatorSet
    }

    private fun bindClickListeners(view: View) {
        view.findViewById<View>(StartFeedIds.actionButton)
            .setOnClickListener {
                onActionClick(it)
            }
    }

    private fun onActionClick(view: View) {
        listener.onActionClick()
    }

    override fun bind(view: View) {
        // Views are looked up on every bind, so the lateinit fields always point at the most
        // recently bound view.
        gridBtn = view.findViewById(StartFeedIds.gridButton)
        templateBtn = view.findViewById(StartFeedIds.templateButton)
        freestyleBtn = view.findViewById(StartFeedIds.freestyleButton)
        fastModeBtn = view.findViewById(StartFeedIds.fastModeButton)
        titleText = view.findViewById(StartFeedIds.titleText)
        templateIconView = view.findViewById(StartFeedIds.templateIconView)
        imgHoliday = view.findViewById(StartFeedIds.holidayImage)
        bindClickListeners(view)

        // One check drives both the template icon and the holiday image. When it is true the event
        // icon is used and the holiday image is hidden; otherwise the default icon is used and the
        // image is shown.
        val isXmasOn = EventAvailability.isBeforeEnd("event_xmas_assets_2023")

        templateIconDrawable = if (isXmasOn) {
            ContextCompat.getDrawable(context, StartFeedDrawables.xmasTemplateIcon)
        } else {
            ContextCompat.getDrawable(context, StartFeedDrawables.defaultTemplateIcon)
        }

        imgHoliday.visibility = if (isXmasOn) View.GONE else View.VISIBLE

        gridBtn.setOnClickListener {
            onGridClick(it)
        }
        freestyleBtn.setOnClickListener {
            onFreestyleClick(it)
        }
        templateBtn.setOnClickListener {
            onTemplateClick(it)
        }
        fastModeBtn.setOnClickListener {
            onFastModeClick(it)
        }
        templateIconView.setImageDrawable(templateIconDrawable)
        // The tilt animation runs only for the first bind; later binds go straight to the button animation.
        if (isAnimationShowed.get().not()) {
            // The flag is set before the tilt starts, so other models sharing this AtomicBoolean
            // take the else branch.
            isAnimationShowed.set(true)
            startRotationAnimation()
        } else {
            buttonAnimator.start()
        }
    }

    override fun unbind(view: View) {
        super.unbind(view)
        cancelAnimations()
        // Cancelling mid-tilt would leave the button at its current angle, so rotation is put back
        // to 0 for the next bind.
        fastModeBtn.rotation = 0f
    }

    override fun onDetach() {
    }

    override fun getDefaultLayout(): Int = StartFeedLayouts.homeFeedButtons

    companion object {
    }
}
