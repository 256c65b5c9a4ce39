package itemstate

/**
 * A text scrap colour as it is painted: either a plain colour of type [C] or an image (texture) of
 * type [I].
 */
sealed class ItemState<out C, out I> {

    class Color<out C, out I>(val color: C) : ItemState<C, I>()

    class Image<out C, out I>(val image: I) : ItemState<C, I>()

    /** Runs [onColor] or [onImage] for what this state holds. */
    fun <R> fold(onColor: (C) -> R, onImage: (I) -> R): R = when (this) {
        is Color -> onColor(color)
        is Image -> onImage(image)
    }
}
