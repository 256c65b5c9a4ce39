/*
 * Shows a full-screen welcome video with a button container below it; the button either opens
 * HomeActivity or just finishes, depending on the NextDestination given to createIntent. onCreate
 * sizes the video and button area from the screen size, then starts playback, whose disposable is
 * kept in disposables and cleared, with the video stopped, in onDestroy.
 */
package com.garviria.renrenex.activities.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.garviria.renrenex.home.HomeActivity
import com.garviria.util.android.DeviceInfo
import com.garviria.util.android.ext.dpToPx

import databinding.ActivityWelcomeBinding

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.koin.android.ext.android.inject

import recorder.ShareRecorder

class WelcomeActivity() : AppCompatActivity() {

    private val viewModel: ShareRecorder by inject()

    private lateinit var binding: ActivityWelcomeBinding

    private val disposables = CompositeDisposable()

    private val bottomPadding = dpToPx(40)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adjustVideoLayout()
        playWelcomeVideo()
        setupNextButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.welcomeVideo.stopPlayback()
        disposables.clear()
    }

    private fun setupNextButton() {
        // The destination travels as an enum ordinal: a missing extra defaults to 0, which is
        // HOME, and an ordinal outside the enum makes values()[ord] throw.
        val ord = intent.getIntExtra(EXTRA_NEXT_DESTINATION_ORD, 0)
        val dest = NextDestination.values()[ord]
        binding.nextButton.setOnClickListener { view ->
            when (dest) {
                NextDestination.HOME -> {
                    viewModel.recordWelcomeContinue()
                    val intent = Intent(this, HomeActivity::class.java)
                    intent.putExtras(this.intent)
                    startActivity(intent)
                    finish()
                }
                NextDestination.BACK -> {
                    finish()
                }
            }
        }
    }

    private fun playWelcomeVideo() {
        WelcomeVideoPlayer
            .play(this, binding.welcomeVideo, "welcome_holiday.webm")
            .addTo(disposables)
    }

    private fun adjustVideoLayout() {
        val height = DeviceInfo.getInstance().screenSize.height
        val width = DeviceInfo.getInstance().screenSize.width
        val aspect = width.toFloat() / height
        val videoLayoutParams = binding.welcomeVideo.layoutParams
        val buttonLayoutParams = binding.bottomContainer.layoutParams
        val buttonHeight = measureButtonHeight()
        // A screen narrower than 9:16 gets a video of height width / 0.5625; for example 1080x2400
        // gives aspect 0.45, a 1920 px video and 480 px left below it.
        if (aspect < VideoRatio) {
            videoLayoutParams.height = (width / VideoRatio).toInt()
            val restHeight = height - videoLayoutParams.height
            // If that leftover strip is taller than the measured buttons, the container fills it
            // plus bottomPadding; otherwise it takes the measured height.
            if (restHeight > buttonHeight) {
                buttonLayoutParams.height = restHeight + bottomPadding
            } else {
                buttonLayoutParams.height = buttonHeight
            }
        } else {
            // Wider screens keep full height and get a width of height * 0.5625, so 1600x2000
            // gives a 1125 px wide video.
            videoLayoutParams.height = height
            videoLayoutParams.width = (height * VideoRatio).toInt()
            buttonLayoutParams.height = buttonHeight
        }
        binding.welcomeVideo.layoutParams = videoLayoutParams
        binding.bottomContainer.layoutParams = buttonLayoutParams
    }

    private fun measureButtonHeight(): Int {
        // Measuring with UNSPECIFIED specs lets the container report its natural height before
        // layout has run; bottomPadding is then added.
        binding.bottomContainer.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val height = binding.bottomContainer.measuredHeight + bottomPadding
        return height
    }

    enum class NextDestination {
        HOME,
        BACK,
    }

    companion object {
        private const val EXTRA_NEXT_DESTINATION_ORD = "extra_next_destination_ord"

        // Width-to-height ratio (9:16) of the welcome video
        private const val VideoRatio = 0.5625

        /**
         * The destination is stored as its ordinal, so reordering NextDestination changes what
         * existing intents mean.
         */
        fun createIntent(context: Context, nextDest: NextDestination): Intent {
            return Intent(context, WelcomeActivity::class.java).apply {
                putExtra(EXTRA_NEXT_DESTINATION_ORD, nextDest.ordinal)
            }
        }
    }
}
