package media

/**
 * An item to be written out, held as a value of type [B] or of type [F]; only files
 * ([FileSource]) are handed over. Invoking it runs the handler for what it holds.
 */
sealed class ItemState<out B, out F> {

    abstract operator fun <R> invoke(onBitmap: (B) -> R, onFile: (F) -> R): R

    class FileSource<out F>(val file: F) : ItemState<Nothing, F>() {
        override fun <R> invoke(onBitmap: (Nothing) -> R, onFile: (F) -> R): R = onFile(file)
    }
}
