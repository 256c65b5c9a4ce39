package animation

/** An singleton animation that takes no time to finish and produces no effect when asked. */
object InstantAnimation : ScrapAnimation() {
	/**
	 * Zero replaces the base default of 500. One instance is shared everywhere.
	 */
	override val duration: Long = 0L
}
