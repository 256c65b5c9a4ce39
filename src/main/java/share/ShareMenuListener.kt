package share

import common.BackPressHandler

/**
 * Implemented by the share menu's host: its pages register to get the back key first.
 */
interface ShareMenuListener {

    fun addListener(listener: BackPressHandler.Listener)

    fun removeListener(listener: BackPressHandler.Listener)
}
