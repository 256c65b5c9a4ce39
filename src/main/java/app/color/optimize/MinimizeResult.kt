package app.color.optimize

/**
 * result from brent search
 *
 * @property xmin result X value
 * @property fval residual
 * @property iter total iteration
 * @property funcalls total call count
 */
class MinimizeResult(
    val xmin: Float,
    val fval: Float,
    val iter: Int,
    val funcalls: Int,
)
