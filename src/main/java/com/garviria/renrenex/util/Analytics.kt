package com.garviria.renrenex.util

import android.content.Context
import android.content.SharedPreferences
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.config.ConfigValues

/**
 * The in-app review prompt's bookkeeping: the editing events that earn a prompt are counted in the
 * app prefs (the keys PCInAppReviewManager watches), and the prompt is due once enough
 * share-or-save events have come since the last one. The counts of a version are reset when the
 * app is updated.
 */
object Analytics {

    enum class AnalyticsEvent {
        ShareOrSave,
        AddOneScrap,
        ClickDoneButton,
        GiveUpCollageEditing,
        ReviewPromptShowed,
        InAppReviewCompleted,
    }

    private const val KEY_SHARE_OR_SAVE = "pref_rating_share_or_save"
    private const val KEY_ADD_ONE_SCRAP = "pref_rating_add_1_scrap"
    private const val KEY_CLICK_DONE = "pref_rating_click_done_btn"
    /** The share-or-save count at which the next prompt is due. */
    private const val KEY_PROMPT_TARGET = "pref_rating_prompt_target_ver"
    private const val KEY_PROMPT_COUNT = "pref_rating_prompt_count"
    private const val KEY_REVIEW_COMPLETED = "pref_rating_review_completed"

    private const val RATE_STEP = "android_review_prompt_rate_frequency_incremental_number"
    private const val NO_RATE_STEP = "android_review_prompt_no_rate_frequency_incremental_number"

    /** reviewPromptBehavior values: 0 never prompts, 1 prompts on the home page only, else any page. */
    private const val BEHAVIOR_OFF = 0
    private const val BEHAVIOR_HOME_ONLY = 1
    private const val HOME_PAGE = "home page"

    private val prefs: SharedPreferences
        get() = ConfigPrefs.sharedPrefs(AppHolder.appContext)

    @JvmStatic
    fun logEvent(event: AnalyticsEvent) {
        val prefs = prefs
        val editor = prefs.edit()
        when (event) {
            AnalyticsEvent.ShareOrSave -> editor.increment(prefs, KEY_SHARE_OR_SAVE)
            AnalyticsEvent.AddOneScrap -> editor.increment(prefs, KEY_ADD_ONE_SCRAP)
            AnalyticsEvent.ClickDoneButton -> editor.increment(prefs, KEY_CLICK_DONE)
            // Scraps added to a collage that is given up do not count towards a prompt.
            AnalyticsEvent.GiveUpCollageEditing -> editor.putInt(KEY_ADD_ONE_SCRAP, 0)
            AnalyticsEvent.ReviewPromptShowed -> {
                editor.increment(prefs, KEY_PROMPT_COUNT)
                editor.putInt(KEY_PROMPT_TARGET, prefs.getInt(KEY_SHARE_OR_SAVE, 0))
                editor.putBoolean(KEY_REVIEW_COMPLETED, false)
            }
            AnalyticsEvent.InAppReviewCompleted -> editor.putBoolean(KEY_REVIEW_COMPLETED, true)
        }
        editor.apply()
    }

    /**
     * True when the remote config allows prompts and the user has shared or saved enough since the
     * last prompt, with at least one scrap added and one editor done tap in this version.
     */
    @JvmStatic
    fun isReviewPromptEnabled(context: Context, config: ConfigValues): Boolean {
        if (config.reviewPromptBehavior == BEHAVIOR_OFF) return false
        val prefs = ConfigPrefs.sharedPrefs(context)
        val shareOrSave = prefs.getInt(KEY_SHARE_OR_SAVE, 0)
        return shareOrSave >= nextTarget(prefs, config) &&
            prefs.getInt(KEY_ADD_ONE_SCRAP, 0) > 0 &&
            prefs.getInt(KEY_CLICK_DONE, 0) > 0
    }

    /**
     * Whether the home hub should ask for a review on [page]: only on coming back from the share
     * menu or the editor, and only on the home page when the config says so.
     */
    @JvmStatic
    fun shouldRequestReview(
        context: Context,
        config: ConfigValues,
        page: String,
        hasShareOrEditorActivity: Boolean
    ): Boolean {
        if (!hasShareOrEditorActivity) return false
        if (config.reviewPromptBehavior == BEHAVIOR_HOME_ONLY && page != HOME_PAGE) return false
        return isReviewPromptEnabled(context, config)
    }

    /** How many prompts have been shown (this count survives updates). */
    @JvmStatic
    fun getReviewPromptCount(context: Context, config: ConfigValues): Int =
        ConfigPrefs.sharedPrefs(context).getInt(KEY_PROMPT_COUNT, 0)

    /** Starts the counts afresh for a new version; the prompt count is kept. */
    @JvmStatic
    fun resetVersionFlags(editor: SharedPreferences.Editor) {
        editor.remove(KEY_SHARE_OR_SAVE)
            .remove(KEY_ADD_ONE_SCRAP)
            .remove(KEY_CLICK_DONE)
            .remove(KEY_PROMPT_TARGET)
            .apply()
    }

    /**
     * The first prompt of a version is due at its first share or save; each later one comes the config's
     * step of share-or-save events after the previous (the smaller step when the last review
     * flow completed).
     */
    private fun nextTarget(prefs: SharedPreferences, config: ConfigValues): Int {
        if (!prefs.contains(KEY_PROMPT_TARGET)) return 1
        val step = config.getLong(if (prefs.getBoolean(KEY_REVIEW_COMPLETED, false)) RATE_STEP else NO_RATE_STEP)
        return prefs.getInt(KEY_PROMPT_TARGET, 0) + step.coerceAtLeast(1).toInt()
    }

    private fun SharedPreferences.Editor.increment(prefs: SharedPreferences, key: String) {
        putInt(key, prefs.getInt(key, 0) + 1)
    }
}
