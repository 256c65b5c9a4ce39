/*
 * Holds editor values for a session behind a process-wide instance that can be replaced. The
 * recipe name and template id are logged only when they change.
 */
package app.session

import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug

class EditorSession {
    /**
     * reset does not clear scale; only resetInstance does, by replacing the object.
     */
    var scale: Float? = null

    var recipeName: String = ""
        set(value) {
            if (field != value) {
                field = value
                logDebug(TAG, "recipe name: $value")
            }
        }

    var templateId: String = ""
        set(value) {
            if (field != value) {
                field = value
                logDebug(TAG, "template id: $value")
            }
        }

    fun reset() {
        recipeName = ""
        templateId = ""
    }

    companion object {
        private val TAG = checkTag("EditorSession")

        private var instance = EditorSession()

        /**
         * A reference kept from an earlier call still points to the old object after
         * resetInstance.
         */
        fun getInstance() = instance

        fun resetInstance() {
            instance = EditorSession()
        }
    }
}
