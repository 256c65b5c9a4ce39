package scope.util

import com.garviria.util.debug.logDebugWithTag

/**
 * A helper to use the same data under the same scope name, without creating a new scope.
 * For example, when you want to pass same data in same presenterScope
 *
 * You may use it like, the following example creates editor dialog
 * ```
 *  fun createEditDialog(sceneId: String): Dialog {
 *      val scopeName = this::class.java.simpleName
 *
 *      ScopedDataHolder.openScope(scopeName, sceneId)
 *
 *      val dialog = EditorDialog(scopeName)
 *
 *      dialog.setOnDismissListener {
 *          closeScope(scopeName)
 *      }
 *      return dialog
 *  }
 * ```
 * And when accessing it in Fragment:
 * ```
 *  fun view(...) {
 *      sceneId = ScopedDataHolder.getScopeData(hostScopeName)
 *  }
 * ```
 *
 * Notice: this is unsecure, since it's only use string(scope name) to map
 * the object. You may in the same scope override someone's data. Therefore,
 * use this only in private and do not in public works.
 *
 */
object ScopedDataHolder {

    /**
     * One value per scope name. Opening a name again replaces its value.
     */
    private val scopeData = HashMap<String, Any>()

    fun closeScope(scopeName: String) {
        // Removing an unknown name does nothing, but the close is still logged.
        scopeData.remove(scopeName)
        logDebugWithTag("scope $scopeName closed", "ScopedDataHolder")
    }

    fun openScope(scopeName: String, data: Any) {
        scopeData[scopeName] = data
        logDebugWithTag("scope $scopeName created", "ScopedDataHolder")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getScopeData(scopeName: String): T? {
        // T is erased, so a wrong type is not caught here and fails with ClassCastException where
        // the caller uses it. Returns null only for an unknown name.
        return scopeData[scopeName] as? T
    }
}
