/*
 * Drives Analytics' review-prompt rules with events logged through Analytics.logEvent and a
 * ConfigValues in which only reviewPromptBehavior varies. Each test logs an edit and a share, then
 * asks isReviewPromptEnabled, shouldRequestReview or getReviewPromptCount under behavior 0, 1 or
 * 2. The third test also clears the per-version counts by passing the preferences' editor to
 * resetVersionFlags.
 */
package com.garviria.renrenex.util

import android.app.Application
import com.garviria.renrenex.util.Analytics.AnalyticsEvent
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.config.ConfigValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsReviewPromptTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun config(behavior: Int?) = object : ConfigValues {
        override val isGooglePhotosEnabled = false
        override val reviewPromptBehavior = behavior
        override val isInterstitialAdsEnabled = false
    }

    @Before
    fun setUp() {
        AppHolder.init(app)
    }

    /**
     * One scrap added, the done button and a share or save: the events after which the prompt
     * becomes due.
     */
    private fun editAndShare() {
        Analytics.logEvent(AnalyticsEvent.AddOneScrap)
        Analytics.logEvent(AnalyticsEvent.ClickDoneButton)
        Analytics.logEvent(AnalyticsEvent.ShareOrSave)
    }

    @Test
    fun promptIsDueAfterEditingAndSharingThenWaitsForTheConfigStep() {
        val config = config(2)
        // With no events logged yet, the prompt is off.
        assertFalse(Analytics.isReviewPromptEnabled(app, config))

        editAndShare()
        assertTrue(Analytics.shouldRequestReview(app, config, "my collages", true))
        // Not on coming back from anything but the share menu or the editor.
        assertFalse(Analytics.shouldRequestReview(app, config, "home page", false))

        Analytics.logEvent(AnalyticsEvent.ReviewPromptShowed)
        assertEquals(1, Analytics.getReviewPromptCount(app, config))
        // The next prompt waits for the no-rate step (2 by default) of further shares.
        Analytics.logEvent(AnalyticsEvent.ShareOrSave)
        assertFalse(Analytics.isReviewPromptEnabled(app, config))
        Analytics.logEvent(AnalyticsEvent.ShareOrSave)
        assertTrue(Analytics.isReviewPromptEnabled(app, config))
    }

    @Test
    fun configCanTurnPromptsOffOrKeepThemOnTheHomePage() {
        editAndShare()
        // Behavior 0 keeps the prompt off even after an edit and a share. Behavior 1 allows it on
        // "home page" but not on "sticker store".
        assertFalse(Analytics.isReviewPromptEnabled(app, config(0)))
        assertFalse(Analytics.shouldRequestReview(app, config(1), "sticker store", true))
        assertTrue(Analytics.shouldRequestReview(app, config(1), "home page", true))
    }

    @Test
    fun newVersionStartsTheCountsAfreshButKeepsThePromptCount() {
        editAndShare()
        Analytics.logEvent(AnalyticsEvent.ReviewPromptShowed)
        Analytics.resetVersionFlags(ConfigPrefs.getPreferences(app).edit())

        // The reset clears what editAndShare counted, while the count of prompts shown stays at 1.
        assertFalse(Analytics.isReviewPromptEnabled(app, config(2)))
        assertEquals(1, Analytics.getReviewPromptCount(app, config(2)))
        editAndShare()
        // After the reset, one edit and share is enough again, unlike the two further shares the
        // first test needs after a prompt.
        assertTrue(Analytics.isReviewPromptEnabled(app, config(2)))
    }
}
