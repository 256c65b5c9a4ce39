package presenter

/**
 * A piece of the editor that subscribes to its sources while started and lets go of them when
 * stopped.
 */
interface Presenter {
    fun start()

    fun stop()
}
