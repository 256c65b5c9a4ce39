/*
 * Shows a looping-style welcome screen: a background video sized to the screen's aspect ratio,
 * with a mask view holding the content and start button. onCreate inflates the binding, then
 * resizes the video and mask, starts the video and wires the button, in that order. Where the
 * button leads comes from an enum ordinal that createIntent stores in an extra: HOME opens
 * HomeActivity with the incoming extras, BACK just closes. onDestroy stops playback and clears the
 * video subscriptions.
 */
package com.garviria.renrenex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivityWelcomeBinding
import com.garviria.renrenex.activities.welcome.VipVideoLoader
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.home.HomeActivity
import com.garviria.util.android.AppHolder
import com.garviria.util.android.ext.dpToPx
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject

class WelcomeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWelcomeBinding

    private val analytics: AnalyticsEvents by inject()

    /**
     * Holds the video loading subscription so it can be cleared when the activity is destroyed.
     */
    private val disposables = CompositeDisposable()

    /**
     * Computed once per instance from 40 via dpToPx and added below the content in both height
     * calculations.
     */
    private val bottomPaddingPx = 40.dpToPx()

    private fun playBackgroundVideo() {
        VipVideoLoader
            .loadVideo(this, binding.welcomeVideo, "welcome_evergreen.webm")
            .addTo(disposables)
    }

    /**
     * Compares screen and 9:16 video ratios; e.g. a 1080x2400 screen (0.45) is taller than the
     * video, so the video height is 1080/0.5625 = 1920 and 480 px remain, and the mask takes 480
     * plus bottom padding if that exceeds the content height, else the content height; a 1080x1800
     * screen (0.6) gets height 1800 and width 1012 instead.
     */
    private fun resizeVideoLayout() {
        val screenWidth = AppHolder.displayInfo.screenSize.width
        val screenHeight = AppHolder.displayInfo.screenSize.height

        val screenRatio = screenWidth / screenHeight.toFloat()

        val videoRatio = 9 / 16f
        val videoLayoutParam = binding.welcomeVideo.layoutParams
        val maskLayoutParam = binding.welcomeMask.layoutParams

        val contentHeight = measureContentHeight()

        if (screenRatio < videoRatio) {
            videoLayoutParam.height = (screenWidth / videoRatio).toInt()

            val paddingNeeded = screenHeight - videoLayoutParam.height
            if (paddingNeeded > contentHeight) {
                maskLayoutParam.height = paddingNeeded + bottomPaddingPx
            } else {
                maskLayoutParam.height = contentHeight
            }
        } else {
            videoLayoutParam.height = screenHeight
            videoLayoutParam.width = (screenHeight * videoRatio).toInt()

            maskLayoutParam.height = contentHeight
        }

        binding.welcomeVideo.layoutParams = videoLayoutParam
        binding.welcomeMask.layoutParams = maskLayoutParam
    }

    private fun measureContentHeight(): Int {
        // Measuring with UNSPECIFIED gives the mask's natural height regardless of its current
        // layout params, so the result does not depend on an earlier resize.
        val childMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        binding.welcomeMask.measure(childMeasureSpec, childMeasureSpec)
        return binding.welcomeMask.measuredHeight + bottomPaddingPx
    }

    private fun setupButtonClick() {
        val nextDestinationOrdinal =
            intent.getIntExtra(EXTRA_NEXT_DEST_ORD, 0)
        // With no extra the ordinal defaults to 0, which is HOME; the destination is fixed when
        // the listener is set, not re-read on each tap.
        val nextDestination = NextDestination.values()[nextDestinationOrdinal]
        binding.startButton.setOnClickListener {
            when (nextDestination) {
                NextDestination.HOME -> {
                    analytics.tapWelcomeStart()
                    // Home is named by class, as in the manifest.
                    val nextIntent = Intent(this@WelcomeActivity, HomeActivity::class.java)
                    // Copies every incoming extra, including the destination ordinal, onto the
                    // home intent.
                    nextIntent.putExtras(intent)
                    startActivity(nextIntent)
                    // Finishing removes the welcome screen, so back from home does not return to
                    // it.
                    finish()
                }
                NextDestination.BACK -> {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // Runs after the binding is set, since resizing reads and writes the video and mask views'
        // layout params.
        resizeVideoLayout()
        playBackgroundVideo()
        setupButtonClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.welcomeVideo.stopPlayback()
        // Clearing disposes the video subscription but leaves the composite usable.
        disposables.clear()
    }

    companion object {
        fun createIntent(context: Context, nextDest: NextDestination): Intent {
            return Intent(context, WelcomeActivity::class.java).apply {
                // The destination is stored as an ordinal and turned back through values() in
                // setupButtonClick, so reordering the enum constants changes where existing
                // intents lead.
                putExtra(EXTRA_NEXT_DEST_ORD, nextDest.ordinal)
            }
        }

        private const val EXTRA_NEXT_DEST_ORD = "extra_next_destination_ord"
    }

    enum class NextDestination {
        HOME,
        BACK
    }
}
