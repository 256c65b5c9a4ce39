package app.color.optimize

/**
 * result from expand_bracket
 * xa, xb, xc are X value
 * fa, fb, fc are the result
 * Expand 3 positions to find the minimum region
 *
 * @property xa left bound
 * @property xb initial x value
 * @property xc right bound
 * @property funcalls number of call
 */
class BracketState(
    val xa: Float,
    val xb: Float,
    val xc: Float,
    private val fa: Float,
    private val fb: Float,
    private val fc: Float,
    val funcalls: Int,
)
