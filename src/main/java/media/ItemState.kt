package media

/**
 * The content of an item to be written out: either a bitmap still in memory or a file already on
 * disk. Invoking it runs the handler for its own kind and returns that handler's result.
 */
sealed class ItemState<out B, out F> {

    abstract operator fun <R> invoke(onBitmap: (B) -> R, onFile: (F) -> R): R

    class BitmapSource<out B>(val bitmap: B) : ItemState<B, Nothing>() {
        override fun <R> invoke(onBitmap: (B) -> R, onFile: (Nothing) -> R): R = onBitmap(bitmap)
    }

    class FileSource<out F>(val file: F) : ItemState<Nothing, F>() {
        override fun <R> invoke(onBitmap: (Nothing) -> R, onFile: (F) -> R): R = onFile(file)
    }
}
