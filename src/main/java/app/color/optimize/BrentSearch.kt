package app.color.optimize

/**
 * Find a local minimum of a a function in one dimension in in a specified range using Brent’s optimization method
 */
object BrentSearch {

    /**
     * Call by the client for search local minimum
     * @param f: function to optimise
     * @param bracket: range of function to search local minimum
     * @param tol: search tolerance
     * @param maxiter: max iteration
     * @return LineSearchResult
     */
    fun search(
        f: (Float) -> Float,
        bracket: Pair<Float, Float>,
        tol: Float = 1.48e-8f,
        maxiter: Int = 500,
    ): LineSearchResult {
        // A new minimizer is built per call, because it keeps its result in mutable fields.
        val minimizer = BrentMinimizer(
            f = f,
            tol = tol,
            maxiter = maxiter,
            bracket = bracket,
        )
        minimizer.minimize()
        val result = minimizer.result()
        // Reaching maxiter means the tolerance test never passed, so that case is reported as no
        // success.
        val success = result.iter < maxiter
        return LineSearchResult(
            success,
            result.xmin,
            result.fval,
            f,
            result.iter,
            result.funcalls,
        )
    }
}
