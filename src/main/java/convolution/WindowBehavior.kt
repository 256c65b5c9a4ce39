package convolution

/**
 * Chooses what applyWindow computes for each window: a weighted sum or a count of one value.
 */
sealed class WindowBehavior {
  data class CountBy(val value: Int) : WindowBehavior()
  object WeightedSum : WindowBehavior()
}
