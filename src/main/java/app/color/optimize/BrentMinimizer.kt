/*
 * Finds a local minimum of a one-dimensional function with Brent's method. expandBracket walks
 * downhill from the two start points until the middle of three points is lowest. minimize then
 * narrows that bracket with parabolic and golden-section steps and stores the outcome in the
 * private fields. result() reads those fields, so minimize() must run first or the !! throws.
 */
package app.color.optimize

import kotlin.math.abs

/**
 * one-dimension search algorithm (Brent's method)
 *
 * @property f function to minimize
 * @property tol tolerance
 * @property maxiter max iteration
 * @property xmin result X
 * @property fval result of f(xmin)
 * @property iter total iteration
 * @property funcalls total call
 */
class BrentMinimizer(
    private var f: (Float) -> Float,
    private var tol: Float = 1.48e-8f,
    private var maxiter: Int = 500,
    private var xmin: Float? = null,
    private var fval: Float? = null,
    private var iter: Int = 0,
    private var funcalls: Int = 0,
    private var bracket: Pair<Float, Float>,
) {

    /**
     * Absolute part of the tolerance, so tol1 stays positive when x is near zero.
     */
    private val eps: Float = 1.0e-11f
    private val goldenComplement: Float = 0.381966f

    /**
     * find the valid range
     * @param growLimit limit growth limit
     * @return bracket state
     */
    fun expandBracket(growLimit: Float = 110.0F): BracketState {
        var xa = bracket.first
        var xb = bracket.second

        var fa = f(xa)
        var fb = f(xb)
        // Swaps the points so the walk always goes downhill from xa toward xb.
        if (fa < fb) {
            // grow left
            xa = bracket.second
            xb = bracket.first
            val tmp = fa
            fa = fb
            fb = tmp
        }
        // Third point, one golden-ratio step past xb in the downhill direction.
        var xc = xb + 1.61803f * (xb - xa)
        var fc = f(xc)
        var funcalls = 3

        // Loops while f keeps falling. Example with f(x)=(x-2)^2 and bracket (0, 1): fa=4, fb=1,
        // xc=2.618, fc=0.382. The parabola gives w=2 and fw=0<fc, so the result is (1, 2, 2.618)
        // after 4 calls.
        while (fc < fb) {
            val tmp1 = (xb - xa) * (fb - fc)
            val tmp2 = (xb - xc) * (fb - fa)
            // w is the vertex of the parabola through the three points. The floored denominator
            // turns nearly collinear points into a huge step instead of a division by zero.
            val denominator = if (abs(tmp2 - tmp1) < 1.0e-21f) 2.0e-21f else 2.0f * (tmp2 - tmp1)
            val w = xb - ((xb - xc) * tmp2 - (xb - xa) * tmp1) / denominator
            val wlim = xb + growLimit * (xc - xb)
            // The vertex lies between xb and xc. A value below fc closes the bracket as (xb, w,
            // xc), and one above fb closes it as (xa, xb, w).
            if ((w - xc) * (xb - w) > 0.0f) {
                val fw = f(w)
                funcalls += 1
                if (fw < fc) {
                    xa = xb
                    xb = w
                    fa = fb
                    fb = fw
                    break
                } else if (fw > fb) {
                    xc = w
                    fc = fw
                    break
                }
                val wNext = xc + 1.61803f * (xc - xb)
                val fwNext = f(wNext)
                funcalls += 1
                xa = xb
                xb = xc
                xc = wNext
                fa = fb
                fb = fc
                fc = fwNext
            } else if ((w - wlim) * (wlim - xc) >= 0) {
                val fw = f(wlim)
                funcalls += 1
                xa = xb
                xb = xc
                xc = wlim
                fa = fb
                fb = fc
                fc = fw
            } else if ((w - wlim) * (xc - w) > 0) {
                val fw = f(w)
                funcalls += 1
                if (fw < fc) {
                    val wNext = w + 1.61803f * (w - xc)
                    val fwNext = f(wNext)
                    funcalls += 1
                    xa = xc
                    xb = w
                    xc = wNext
                    fa = fc
                    fb = fw
                    fc = fwNext
                } else {
                    xa = xb
                    xb = xc
                    xc = w
                    fa = fb
                    fb = fc
                    fc = fw
                }
            } else {
                val wNext = xc + 1.61803f * (xc - xb)
                val fw = f(wNext)
                funcalls += 1
                xa = xb
                xb = xc
                xc = wNext
                fa = fb
                fb = fc
                fc = fw
            }
        }
        return BracketState(xa, xb, xc, fa, fb, fc, funcalls)
    }

    /**
     * search the min given start point
     */
    fun minimize() {
        val bracketState = expandBracket()
        // Adds one call for re-evaluating f at xb, whose value BracketState keeps private.
        var funcalls = bracketState.funcalls + 1
        // x holds the lowest point so far, w the second lowest and v the previous w.
        var x = bracketState.xb
        var w = bracketState.xb
        var v = bracketState.xb

        var e = 0.0f
        var fx = this.f(x)
        var fw = fx
        var fv = fx

        // From here xa and xb are the bracket ends in ascending order.
        var (xa, xb) =
            when {
                bracketState.xa < bracketState.xc -> Pair(bracketState.xa, bracketState.xc)
                else -> Pair(bracketState.xc, bracketState.xa)
            }
        var rat: Float
        var iterations = 0

        while (iterations < maxiter) {
            val x0 = x
            val fx0 = fx
            val fw0 = fw
            val tol1 = tol * abs(x0) + eps
            val tol2 = 2.0 * tol1
            val xmid = 0.5 * (xa + xb)
            // stop once x is close enough to the middle of a small enough bracket
            if (abs(x0 - xmid) < tol2 - 0.5 * (xb - xa)) {
                break
            }
            // e is the previous step. While it is small, take a golden-section step into the
            // larger part of the bracket.
            if (abs(e) <= tol) {
                e = when {
                    x0 >= xmid -> xa - x0
                    else -> xb - x0
                }
                rat = goldenComplement * e
            } else {
                // p/q is the step to the vertex of the parabola through x, w and v. It is used
                // only if it lands inside the bracket and is shorter than half of e. After it, e
                // becomes 0, so the next pass takes a golden step.
                val tmp1 = (x0 - w) * (fx0 - fv)
                var tmp2 = (x0 - v) * (fx0 - fw0)
                var p = (x0 - v) * tmp2 - (x0 - w) * tmp1
                tmp2 = 2.0f * (tmp2 - tmp1)
                if (tmp2 > 0.0f) {
                    p *= -1.0f
                }
                val q = abs(tmp2)
                if (p > q * (xa - x0) && p < q * (xb - x0) && abs(p) < abs(0.5f * q * e)) {
                    rat = p / q
                    val candidate = x0 + rat
                    // Never sample within tol2 of a bracket end; move tol1 toward the middle
                    // instead.
                    if (candidate - xa < tol2 || xb - candidate < tol2) {
                        rat = if (xmid - x0 >= 0.0) tol1 else -tol1
                    }
                    e = 0.0f
                } else {
                    e = if (x0 >= xmid) xa - x0 else xb - x0
                    rat = goldenComplement * e
                }
            }

            // Each step moves at least tol1, so f is not sampled again at nearly the same point.
            val si = if (abs(rat) < tol1) {
                if (rat >= 0.0f) x0 + tol1 else x0 - tol1
            } else {
                x0 + rat
            }
            val fstep = this.f(si)
            funcalls += 1

            // A worse point only shrinks the bracket on its own side and may replace w or v.
            if (fstep > fx0) {
                if (si < x0) {
                    xa = si
                } else {
                    xb = si
                }
                if (fstep <= fw0 || w == x0) {
                    v = w
                    w = si
                    fv = fw
                    fw = fstep
                } else if (fstep <= fv || v == x0 || v == w) {
                    v = si
                    fv = fstep
                }
            } else {
                // A better point becomes x, and the old x becomes the bracket end on the far side.
                if (si >= x0) {
                    xa = x0
                } else {
                    xb = x0
                }
                v = w
                w = x0
                fv = fw
                fw = fx0
                x = si
                fx = fstep
            }
            iterations += 1
        }
        // iter equals maxiter when the stop test never passed.
        xmin = x
        fval = fx
        iter = iterations
        this.funcalls = funcalls
    }

    /**
     * get the result form search
     */
    fun result(): MinimizeResult {
        return MinimizeResult(xmin!!, fval!!, iter, funcalls)
    }
}
