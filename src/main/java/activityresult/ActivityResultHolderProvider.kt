package activityresult

/**
 * Gives the result that the activity holds, if any has come back and is not taken yet.
 */
interface ActivityResultHolderProvider {
    fun getActivityResultHolder(): ActivityResultHolder?
}
