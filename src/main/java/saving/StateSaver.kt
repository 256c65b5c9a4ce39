package saving

import android.content.Context
import persister.StringStatePersister
import java.io.File

/**
 * Writes editor state strings to files under the app's cache folder (state/<key>), so a recreated
 * editor can read them back with [restore].
 */
class StateSaver(context: Context) : StringStatePersister {

    private val directory = File(context.cacheDir, "state")

    override fun persist(key: String, value: String) {
        directory.mkdirs()
        File(directory, key).writeText(value)
    }

    /** The string last persisted under [key], or null when there is none. */
    fun restore(key: String): String? =
        File(directory, key).takeIf { it.exists() }?.readText()
}
