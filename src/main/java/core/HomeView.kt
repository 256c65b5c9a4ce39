package core

import common.BackPressHandler

/**
 * The home hub as its pages see it: a page that needs the back key while it is in a mode (such as
 * selecting collages) adds its listener, and removes it when it leaves that mode.
 */
interface HomeView {
    fun addItem(pendingItem: BackPressHandler.Listener)

    fun removeItem(pendingItem: BackPressHandler.Listener)
}
