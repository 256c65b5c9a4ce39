package app.epoxy


/**
 * A blank row of a fixed height in dp, full width, keyed by setKey.
 */
class SpaceViewModel : SizedEpoxyModel() {

    override fun createNewHolder(): SizedHolder = SizedHolder()

    fun setKey(key: CharSequence): SpaceViewModel {
        id(key)
        return this
    }

    fun setHeight(height: Int): SpaceViewModel {
        this.height = height
        return this
    }
}
