/*
 * Tracks whether the camera effect onboarding should still be shown. The flag is delegated to
 * SharedPreferenceProperty under KEY_SHOW with a default of true. markDismissed sets it to false,
 * so shouldShowOnboarding reads false afterwards.
 */
package camera.permission

import android.content.Context
import android.content.SharedPreferences
import app.extras.PreferencesProvider
import app.extras.SharedPreferenceProperty
import com.garviria.util.config.ConfigPrefs

/**
 * Onboarding
 */
class CameraEffectOnboarding(private val context: Context) : OnboardingRepository, PreferencesProvider {

    override val preferences: SharedPreferences
        get() = ConfigPrefs.getSharedPreferences(context)

    private var show by SharedPreferenceProperty(KEY_SHOW, true)

    override fun shouldShowOnboarding(): Boolean {
        return show
    }

    override fun markDismissed() {
        show = false
    }

    companion object {
        private const val KEY_SHOW = "camera_effect_show_onboarding"
    }
}
