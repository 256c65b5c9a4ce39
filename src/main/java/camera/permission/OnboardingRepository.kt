package camera.permission

/**
 * Remembers whether the camera effect onboarding is still to be shown.
 */
interface OnboardingRepository {
    fun shouldShowOnboarding(): Boolean

    fun markDismissed()
}
