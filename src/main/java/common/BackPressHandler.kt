package common

/**
 * A host that offers the device back key to its pages before handling it itself.
 */
interface BackPressHandler {

    /**
     * A page's part in back handling: returns true when it consumed the back press, so the host
     * stops there.
     */
    interface Listener {
        fun onBackPressed(): Boolean
    }
}
