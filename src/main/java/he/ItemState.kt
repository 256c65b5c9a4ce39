package he

/**
 * What a strategy picker item holds: a generator model or a decorator model.
 */
sealed class ItemState<out G, out D> {
    open val generatorUiModel: G? get() = null
    open val decoratorUiModel: D? get() = null

    class Generator<out G>(override val generatorUiModel: G) : ItemState<G, Nothing>()

    class Decorator<out D>(override val decoratorUiModel: D) : ItemState<Nothing, D>()

    /**
     * Hands the held model to the callback of its kind.
     */
    fun bind(onGeneratorUpdated: (G) -> Unit, onDecoratorUpdated: (D) -> Unit) {
        when (this) {
            is Generator -> onGeneratorUpdated(generatorUiModel)
            is Decorator -> onDecoratorUpdated(decoratorUiModel)
        }
    }
}
