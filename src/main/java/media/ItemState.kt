package media

/**
 * An item to write out, held either as a value of type [A] or as a value of type [B]; today only
 * files ([FileSource]) are handed over. Invoking it runs the branch that matches what it holds.
 */
sealed class ItemState<out A, out B> {

    /** The item is already a file. */
    class FileSource<out B>(val file: B) : ItemState<Nothing, B>()

    operator fun <R> invoke(onFirst: (A) -> R, onSecond: (B) -> R): R = when (this) {
        is FileSource -> onSecond(file)
    }
}
