package app.background

/**
 * Only minScore is visible outside this object.
 */
object ScoreConfig {

    private val baseScore: Float = 20f

    private val restWeight: Float = 0.15f

    /** Photo lightness at or below which [ScoreRange.LooseRange] is used */
    val minScore: Float = 0.05f

    private val dampingFactor: Float = 0.85f
}
