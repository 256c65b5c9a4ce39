package app.color.optimize

/**
 * result from the line search
 *
 * @property success is the algorithm  converge
 * @property x x if success
 * @property fval result of y function(x)
 * @property iter total iteration
 * @property funcalls number of function calls
 */
class LineSearchResult(
    private val success: Boolean,
    val x: Float,
    val fval: Float,
    private val f: (Float) -> Float,
    private val iter: Int,
    private val funcalls: Int,
)
