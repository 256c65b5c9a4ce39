package animation

/** Animation components
 *
 * Animation applied to an entity would define the initial state and what state should the entity be at a given time
 * Animation would specify the duration from the beginning of animation, and when asked, it should return
 * either the state of the entity based on the given time or effect on the entity based on the given time
 *
 * An animation s.t. given a time as scalar value, return state of entity, as effect on entity
 *
 * An animation is completely transient. It is only a function of (default Entity state and time) -> effect/state.
 */
abstract class ScrapAnimation(open val duration: Long = 500L) {
	/**
	 * An empty companion lets extension functions be declared on ScrapAnimation.Companion.
	 */
	companion object

}
