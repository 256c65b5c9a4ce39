package editorstate

import java.util.concurrent.ConcurrentHashMap

/**
 * Editor states kept for the life of the process, each a string under its own key. The start-up
 * sequence clears it, so no state outlives a cold start.
 */
class EditorStateStore {

    private val states = ConcurrentHashMap<String, String>()

    fun clear() {
        states.clear()
    }
}
