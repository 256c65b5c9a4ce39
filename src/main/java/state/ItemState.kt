package state

/**
 * One of two outcomes: a [Left] value or a [Right] value. For a picker item, Unselectable (left)
 * carries the reason it cannot be picked and Selectable (right) the value it is picked with.
 */
sealed class ItemState<out L, out R> {

    class Left<out L>(val value: L) : ItemState<L, Nothing>()

    class Right<out R>(val value: R) : ItemState<Nothing, R>()

    /**
     * Hands the held value to the callback of its side.
     */
    fun subscribe(onLeft: (L) -> Unit, onRight: (R) -> Unit) {
        when (this) {
            is Left -> onLeft(value)
            is Right -> onRight(value)
        }
    }

    /** The reason the item cannot be picked, or null when it can. */
    fun asUnselectableOrNull(): L? = (this as? Left)?.value

    companion object {
        @Suppress("FunctionName")
        fun <R> Selectable(value: R): ItemState<Nothing, R> = Right(value)

        @Suppress("FunctionName")
        fun <L> Unselectable(reason: L): ItemState<L, Nothing> = Left(reason)
    }
}
