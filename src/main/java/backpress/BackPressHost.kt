package backpress

/**
 * An activity that offers the back press to its fragments first. A listener that returns true has
 * consumed it; the host handles it itself only when no listener did.
 */
interface BackPressHost {

    fun interface BackPressListener {
        fun onBackPressed(): Boolean
    }

    fun registerListener(listener: BackPressListener)

    fun unregisterListener(listener: BackPressListener)
}
