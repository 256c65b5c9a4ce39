/*
 * Turns a traced outline into one or more padded, smoothed outlines and provides the geometry
 * helpers that pipeline uses. getPathWithPadding normalizes the points to the image, thins them
 * with pointsDownsampling and removeDuplicatePoints, and scales them to a working grid whose
 * shorter side is maxLength. It then passes them to the native parallelOffset. The returned
 * Polyline objects are changed in place: their vertices are replaced, connectSegments joins them,
 * and their closedContour flags are rewritten. Each result is then fitted with cubic splines
 * (configureControlPoints, thomasAlgorithm, getPointsOnCurve), scaled back and averaged by
 * pointSmoothing. If the native call returns no contours, simplePadding scales the outline about
 * its bounding-box center instead.
 */
package com.garviria.renrenex.image_processing.path.effect

import android.graphics.PointF
import com.garviria.util.android.ext.getBoundingRect
import java.util.Vector
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object PathEffectUtils {

    /**
     * Runs once, on first access to the object, so that the external parallelOffset can be
     * resolved; if the library cannot be loaded, the object fails to initialize and none of its
     * members can be used.
     */
    init {
        System.loadLibrary("contourpathoffset")
    }


    fun getMagnitude(vec: PointF): Float {
        val dist = vec.x * vec.x + vec.y * vec.y
        return sqrt(dist)
    }

    /**
     * Gets the unsigned angle in radians (0 to π) from the normalized dot product; a zero-length
     * vector makes the quotient NaN, and the result is then 0.
     */
    fun angleBetweenVectors(v1: PointF, v2: PointF): Float {
        val cosTheta = (v1.x * v2.x + v1.y * v2.y) / (getMagnitude(v1) * getMagnitude(v2))
        val angle = acos(cosTheta)

        return if (angle.isNaN()) 0.0f else angle
    }

    // set padding = 0 to get the original inputPath
    fun getPathWithPadding(
        inputPath: List<PointF>,
        imageWidth: Float,
        imageHeight: Float,
        padding: Float,
        maxLength: Float = 200f
    ): ArrayList<ArrayList<PointF>> {
        // With padding above zero, the outlines come back in image-normalized units (0 to 1 across
        // each axis), one per contour that survives. With padding of zero or less, the single
        // entry is a copy of inputPath. The input needs at least three points, because
        // pointsDownsampling reads index 2.
        val outputPath = ArrayList<ArrayList<PointF>>()

        if (padding <= 0f) {
            outputPath.add(ArrayList(inputPath))
            return outputPath
        }

        // Example: (300, 150) on a 600×300 image becomes (0.5, 0.5).
        val path = inputPath.map { PointF(it.x / imageWidth, it.y / imageHeight) }

        val originPathSize = inputPath.size

        // The path counts as closed when the gap from the last point back to the first is under
        // twice the first step: a step of 0.01 and an end gap of 0.015 give a ratio of 1.5, so the
        // path is closed.
        val pointGap = getDistance(path[0], path[1])
        val firstToLastPointDistance = getDistance(path[0], path[originPathSize - 1])
        val maxGapMagnitude = 2.0f

        val isCircle = firstToLastPointDistance / pointGap < maxGapMagnitude

        // The shorter image side maps to maxLength units, so padding is the same distance on both
        // axes. An 800×400 image with the default 200 gives a 400 by 200 grid, where one unit is
        // two pixels.
        var pathScaleWidth =
            imageWidth / min(imageWidth, imageHeight) * maxLength
        var pathScaleHeight = imageHeight / min(imageWidth, imageHeight) * maxLength

        val downSamplingPath = pointsDownsampling(ArrayList(path))

        // The eps value is in normalized units, so points closer than about 0.05% of the image
        // size on both axes are merged.
        val noDuplicatePath =
            removeDuplicatePoints(downSamplingPath, 0.00049999997f)

        // 不須決定哪邊是外側，path演算法會自動判斷，只須隨便選一個方向偏移即可
        val diffContours = parallelOffset(
            ArrayList((noDuplicatePath.map { pair ->
                return@map PointF(pair.x * pathScaleWidth, pair.y * pathScaleHeight)
            })),
            noDuplicatePath.size,
            padding,
            isCircle,
            true
        )

        // The fallback works on the original inputPath coordinates, and its result is returned as
        // the only outline.
        if (diffContours.size < 1) {
            val simplePathResult = simplePadding(inputPath, padding * 1, pathScaleWidth, pathScaleHeight)
            outputPath.add(ArrayList(simplePathResult))
            return outputPath
        }
        var tempPath: Vector<PointF>
        // The native contours are deduplicated again, because the offset can emit near-coincident
        // vertices.
        for (counter in diffContours.indices) {
            tempPath = Vector(removeDuplicatePoints(diffContours[counter].vertices, 0.00049999997f))
            diffContours[counter].vertices = tempPath
        }

        val connectedDiffContours = connectSegments(diffContours, padding)

        for (counter in connectedDiffContours.indices) {
            val contour = connectedDiffContours[counter]
            tempPath = contour.vertices

            // Repeating v0, v1 and v2 at the end lets the closed spline wrap. In circle mode
            // getPointsOnCurve skips the first and the last segment, so for vertices v0..v(n-1)
            // the curve runs v1 → … → v(n-1) → v0 → v1. The extra v2 gives the seam a neighbour on
            // both sides.
            if (tempPath.size > 3 && contour.closedContour) {
                tempPath.add(tempPath[0])
                tempPath.add(tempPath[1])
                tempPath.add(tempPath[2])
            }

            // With two samples per segment, t takes only the values 0 and 1, so the output points
            // are exactly the contour vertices. A larger count would insert points along each
            // curve.
            val bezierPath = getPointsOnCurve(tempPath, 2, 0f, 0f, contour.closedContour)

            var normalizePath = ArrayList(bezierPath.map { pair ->
                return@map PointF(pair.x / pathScaleWidth, pair.y / pathScaleHeight)
            })

            // Outlines with fewer than two points are dropped. The rest get a five-point average
            // (radius 2).
            if (normalizePath.size < 2) {
                continue
            } else {
                normalizePath = pointSmoothing(
                    normalizePath, contour.closedContour, 5
                )
            }

            outputPath.add(normalizePath)
        }
        return outputPath
    }

    /**
     * Builds one tridiagonal row per segment. The unknown in each row is the control point next to
     * the segment's start, for a cubic spline through data with matching first and second
     * derivatives at the knots. bd is the sub-diagonal, d the diagonal and ad the super-diagonal.
     * The first row is (2, 1) with right side P0+2P1, middle rows are (1, 4, 1) with 4Pi+2Pi+1,
     * and the last row is (2, 7) with 8Pn-1+Pn.
     */
    fun configureControlPoints(data: Vector<PointF>): ArrayList<ControlPoints> {
        val segmentNum = data.size
        // With two points there is one straight segment, and the two points themselves serve as
        // its control points.
        if(segmentNum - 1 == 1){
            return arrayListOf(ControlPoints(data[0], data[1]))
        }
        var on:PointF
        var on1:PointF
        val bd = ArrayList<Float>()
        val d = ArrayList<Float>()
        val ad = ArrayList<Float>()
        val rhsArray = ArrayList<PointF>()

        for (i in 0 until segmentNum - 1) {
            on = data[i]
            on1 = data[i + 1]

            if (i == 0) {
                bd.add(0f)
                d.add(2f)
                ad.add(1f)
                rhsArray.add(PointF(on.x + 2 * on1.x, on.y + 2 * on1.y))
            } else if (i == segmentNum - 2) {
                bd.add(2f)
                d.add(7f)
                ad.add(0f)
                rhsArray.add(PointF(8 * on.x + on1.x, 8 * on.y + on1.y))
            } else {
                bd.add(1f)
                d.add(4f)
                ad.add(1f)
                rhsArray.add(PointF(4 * on.x + 2 * on1.x, 4 * on.y + 2 * on1.y))
            }
        }
        return thomasAlgorithm(bd, d, ad, rhsArray, segmentNum - 1, data)
    }

    // Solves the tridiagonal system for the bezier control points of each segment
    fun thomasAlgorithm(
        bd: ArrayList<Float>,
        d: ArrayList<Float>,
        ad: ArrayList<Float>,
        rhsArray: ArrayList<PointF>,
        segments: Int,
        data: Vector<PointF>
    ): ArrayList<ControlPoints> {
        var firstCP: PointF
        var secondCP: PointF
        val firstControlPoints = arrayListOf<PointF?>()
        val secondControlPoints = arrayListOf<PointF?>()
        val controlPoints = ArrayList<ControlPoints>()
        val x = arrayOfNulls<PointF>(segments)
        for (p in 0 until segments) {
            x[p] = PointF(0f, 0f)
        }

        // The forward sweep overwrites ad and the PointF objects in rhsArray in place, so the
        // caller's lists hold solver state afterwards. At least two segments are needed, because
        // segments - 2 is used as an index.
        ad[0] = ad[0] / d[0]
        rhsArray[0].x = rhsArray[0].x / d[0]
        rhsArray[0].y = rhsArray[0].y / d[0]

        if (segments > 2) {
            for (k in 1 until segments - 1) {
                val rhsValueX = rhsArray[k].x
                val prevRhsValueX = rhsArray[k - 1].x
                val rhsValueY = rhsArray[k].y
                val prevRhsValueY = rhsArray[k - 1].y
                val m = d[k] - bd[k] * ad[k - 1]
                ad[k] = ad[k] / m
                rhsArray[k].x = (rhsValueX - bd[k] * prevRhsValueX) / m
                rhsArray[k].y = (rhsValueY - bd[k] * prevRhsValueY) / m
            }
        }

        // The last row is eliminated separately because its sub-diagonal coefficient comes from
        // the final row.
        var h = bd[segments - 1]
        var g = d[segments - 1] - h * ad[segments - 2]
        rhsArray[segments - 1].x = (rhsArray[segments - 1].x - h * rhsArray[segments - 2].x) / g
        rhsArray[segments - 1].y = (rhsArray[segments - 1].y - h * rhsArray[segments - 2].y) / g

        // x[segments - 1] is the same PointF object as the last rhsArray entry, not a copy.
        x[segments - 1] = rhsArray[segments - 1]

        // Back substitution: x_i = rhs_i − ad_i·x_{i+1}, walking from the second-to-last segment
        // down to 0.
        for (i in segments - 2 downTo 0) {
            h = rhsArray[i].x
            x[i]?.x = h - ad[i] * x[i + 1]!!.x
            h = rhsArray[i].y
            x[i]?.y = h - ad[i] * x[i + 1]!!.y
        }

        // x holds each segment's start-side control point. The end-side control point of segment i
        // mirrors x_{i+1} across the shared knot (2P_{i+1} − x_{i+1}); the last segment uses (Pn +
        // x_{n-1})/2 instead. Example for (0,0), (1,0), (2,0): x = 1/3 and 4/3, and the mirrored
        // points are 2/3 and 5/3, so the control points are evenly spaced and both curves stay
        // straight.
        secondControlPoints.addAll(x)

        for (i in 0 until segments) {
            if (i == segments - 1) {
                firstCP = data[i + 1]
                secondCP = secondControlPoints[i] ?: continue
                h = (0.5 * (firstCP.x + secondCP.x)).toFloat()
                g = (0.5 * (firstCP.y + secondCP.y)).toFloat()
                firstControlPoints.add(PointF(h, g))
            } else {
                firstCP = data[i + 1]
                secondCP = secondControlPoints[i + 1] ?: continue
                h = 2 * firstCP.x - secondCP.x
                g = 2 * firstCP.y - secondCP.y
                firstControlPoints.add(PointF(h, g))
            }
        }

        // Each ControlPoints is built as (start-side point, end-side point) for segment i, so
        // segment i lines up with list index i.
        for (i in 0 until segments) {
            if (secondControlPoints[i] != null) {
                if (firstControlPoints[i] != null) {
                    controlPoints.add(
                            ControlPoints(
                                    secondControlPoints[i]!!,
                                    firstControlPoints[i]!!
                            )
                    )
                }
            }
        }
        return controlPoints
    }

    fun getPointFromBezierCurve(
        t: Double,
        startPoint: PointF,
        firstControlPoint: PointF,
        secondControlPoint: PointF,
        endPoint: PointF
    ): PointF {
        // Cubic Bernstein form: t = 0 gives startPoint, t = 1 gives endPoint, and t = 0.5 gives (S
        // + 3A + 3B + E) / 8.
        val position = PointF(0f, 0f)

        position.x = (((1.0 - t).pow(3.0) * startPoint.x) +
                3 * (1.0 - t).pow(2.0) *
                t * firstControlPoint.x + 3 *
                (1.0 - t) * t.pow(2.0) * secondControlPoint.x +
                (t.pow(3.0) * endPoint.x)).toFloat()

        position.y = (((1.0 - t).pow(3.0) * startPoint.y) +
                3 * (1.0 - t).pow(2.0) *
                t * firstControlPoint.y +
                3 * (1.0 - t) * t.pow(2.0) * secondControlPoint.y +
                (t.pow(3.0) * endPoint.y)).toFloat()

        return position
    }

    fun getPointsOnCurve(
        pathPoints: Vector<PointF>,
        pointsNum: Int,
        thickness: Float,
        padding: Float,
        circle: Boolean
    ): ArrayList<PointF> {

        // Two points or fewer have no spline to fit and are returned as a copy.
        if (pathPoints.size <= 2){
            return ArrayList(pathPoints)
        }

        val newPoints: ArrayList<PointF> = ArrayList()
        val controlPointsForPoints = configureControlPoints(pathPoints)
        var firstCP: PointF
        var secondCP: PointF
        var isFirstPoint = true

        // Control point i belongs to the segment from pathPoints[i] to pathPoints[i+1]. In circle
        // mode the first and last segments are skipped, as set up by the caller that appends
        // wrap-around vertices.
        val pointsSize = if (circle) pathPoints.size - 2 else pathPoints.size - 1
        var i = if (circle) 1 else 0
        while (i < pointsSize) {
            val datai = pathPoints[i]
            val controlPointsi = controlPointsForPoints[i]
            firstCP = controlPointsi.firstControlPoint
            secondCP = controlPointsi.secondControlPoint
            i++
            val datai1 = pathPoints[i]
            // pointsNum must be at least 2, because t steps by 1/(pointsNum − 1). Four samples
            // give t = 0, 1/3, 2/3 and 1.
            for (k in 0 until pointsNum) {
                // Only the very first segment keeps its starting point; later ones share it with the previous segment
                if (isFirstPoint || k != 0) {
                    if (isFirstPoint) {
                        isFirstPoint = false
                    }
                    val parameterT = (1.0 / (pointsNum - 1) * k).toFloat()
                    val onCurvePoint = getPointFromBezierCurve(
                        parameterT.toDouble(), datai,
                        firstCP, secondCP, datai1
                    )

                    newPoints.add(onCurvePoint)
                }
            }
        }
        return newPoints
    }


    /**
     * firstControlPoint is the control point near the segment's start, and secondControlPoint the
     * one near its end.
     */
    class ControlPoints(val firstControlPoint: PointF, val secondControlPoint: PointF)

    /**
     * The body lives in the library loaded by init. getPathWithPadding passes working-grid points,
     * their count, the padding distance, isCircle as closed and true for selfIntersect, and treats
     * an empty result as failure.
     */
    external fun parallelOffset(
        inputPoints: ArrayList<PointF>,
        nPoints: Int,
        padding: Float,
        closed: Boolean,
        selfIntersect: Boolean
    ): ArrayList<Polyline>

    /**
     * Densifies each polyline to roughly one point per pixel of length. Each segment's end point
     * is not emitted because t stays below 1, so the path's final vertex is omitted, and a path
     * with one point comes back empty.
     */
    fun interpolatePointOnLine(
        paths: ArrayList<ArrayList<PointF>>,
        imageWidth: Float, imageHeight: Float
    ): ArrayList<ArrayList<PointF>> {
        val newPaths = ArrayList<ArrayList<PointF>>()
        for (path in paths) {
            val newPath = ArrayList<PointF>()
            val pathSize = path.size
            for (i in 0 until pathSize - 1) {
                val startPoint = path[i]
                val endPoint = path[i + 1]

                // Example: (0,0) to (0.1,0) on a 100-wide image is 10 pixels long, so the gap is
                // 0.1 and about ten points are emitted.
                val gap =  1.0f / getDistanceWithScale(startPoint, endPoint, imageWidth, imageHeight)

                var t = 0f
                while (t < 1f) {
                    val p = PointF((startPoint.x + t * (endPoint.x - startPoint.x)),
                            (startPoint.y + t * (endPoint.y - startPoint.y)))

                    newPath.add(p)
                    t += gap
                }
            }
            newPaths.add(newPath)
        }
        return newPaths
    }

    /**
     * Keeps the first and last points, plus the interior points where the turning angle departs
     * from the angle at the last kept point by more than angleErrDeg. Input needs at least three
     * points. If four or fewer points would be kept, a copy of the input is returned instead.
     */
    fun pointsDownsampling(
        inputPath: ArrayList<PointF>,
        outputTextureScaleSize: Float = 1f,
        aspectRatio: Float = 1f,
        angleErrDeg: Double = 8.0,
        lengthConstraint: Float = 0f
    ): ArrayList<PointF> {

        val outPts = arrayListOf<PointF>()
        outPts.add(inputPath[0])

        var prevPoint = inputPath[1]

        val angleErr = Math.toRadians(angleErrDeg).toFloat()

        val v1 = PointF(inputPath[0].x - inputPath[1].x, inputPath[0].y - inputPath[1].y)
        val v2 = PointF(inputPath[2].x - inputPath[1].x, inputPath[2].y - inputPath[1].y)
        // The initial reference is the angle at point 1, taken between points 0 and 2.
        var previewAngle = angleBetweenVectors(v1, v2)
        var currentAngle = previewAngle

        var anglePrevToCurrentDiff = previewAngle
        var currentAngleDiff: Float
        var anglePrevToPrevDiff = previewAngle

        val num = inputPath.size - 1

        for (i in 2 until num) {
            // The angle at point i is measured against the last kept point, not the immediate
            // predecessor, so small turns add up until they cross the threshold.
            val v3 = PointF(outPts.last().x - inputPath[i].x, outPts.last().y - inputPath[i].y)
            val v4 = PointF(inputPath[i + 1].x - inputPath[i].x, inputPath[i + 1].y - inputPath[i].y)

            previewAngle = currentAngle
            currentAngle = angleBetweenVectors(v3, v4)

            val prev = outPts.last()
            val curr = inputPath[i]
            val pointDis = getDistance(aspectRatio, prev, curr, outputTextureScaleSize)
            // anglePrevToCurrentDiff holds the angle recorded at the last kept point; each
            // candidate is compared with that.
            currentAngleDiff = abs(currentAngle - anglePrevToCurrentDiff)

            if (currentAngleDiff > angleErr) {
                // A pending earlier point is kept when the previous deviation was larger than this
                // one, so the true corner is not lost.
                if (anglePrevToPrevDiff > currentAngleDiff && pointDis > lengthConstraint * 0.7) {
                    outPts.add(prevPoint)
                    anglePrevToCurrentDiff = previewAngle
                }

                if (pointDis > lengthConstraint) {
                    outPts.add(inputPath[i])
                    anglePrevToCurrentDiff = currentAngle
                }

                prevPoint = inputPath[i]
            } else if (pointDis > lengthConstraint * 3.0 && currentAngleDiff > angleErr * 0.5) {
                outPts.add(inputPath[i])
                anglePrevToCurrentDiff = currentAngle
                prevPoint = inputPath[i]
            } else {
                // The angle is restored so the next previewAngle stays tied to the last accepted
                // step, and anglePrevToPrevDiff is left unchanged.
                currentAngle = previewAngle
                continue
            }

            anglePrevToPrevDiff = currentAngleDiff
        }
        outPts.add(inputPath.last())

        if (outPts.size <= 4) {
            return ArrayList(inputPath)
        }

        return outPts
    }


    /**
     * Averages each point with its neighbours inside the window. Only neighbours within 0.125 of
     * the centre are counted (an eighth of the image in normalized units), so averaging does not
     * pull across distant parts of the contour. The centre itself is always counted.
     */
    fun pointSmoothing(
        pathPoints: ArrayList<PointF>,
        closedContour: Boolean,
        windowSize: Int = 3
    ): ArrayList<PointF> {
        val outPoints = ArrayList<PointF>()
        val size = pathPoints.size
        // The radius is capped at half the size, so on closed contours a single wrap of the index
        // is enough. Example: 3 points with a window of 5 give radius 1.
        val windowRadius = min(windowSize / 2, pathPoints.size / 2)
        for (p in 0 until size) {
            // Loop through the window centered on point "p"
            var currentPoint = PointF()
            var point = 0
            for (w in p - windowRadius..p + windowRadius) {

                if (w in 0 until size && !(getDistance(pathPoints[p], pathPoints[w]) > 0.125f)) {
                    currentPoint.x += pathPoints[w].x
                    currentPoint.y += pathPoints[w].y
                    point++
                } else if (closedContour && w < 0) {
                    val index = w + size
                    if (!(getDistance(pathPoints[p], pathPoints[index]) > 0.125f)) {
                        currentPoint.x += pathPoints[index].x
                        currentPoint.y += pathPoints[index].y
                        point++
                    }

                } else if (closedContour && w >= size) {
                    val index = w - size
                    if (!(getDistance(pathPoints[p], pathPoints[index]) > 0.125f)) {
                        currentPoint.x += pathPoints[index].x
                        currentPoint.y += pathPoints[index].y
                        point++
                    }
                }
            }
            if (point > 0) {
                currentPoint.x /= point.toFloat()
                currentPoint.y /= point.toFloat()
            } else {
                currentPoint = pathPoints[p]
            }
            outPoints.add(currentPoint)
        }
        return outPoints
    }

    fun pointsDownsamplingForPaths(
        paths: ArrayList<ArrayList<PointF>>,
        outputTextureScaleSize: Float = 1f,
        aspectRatio: Float = 1f,
        angleErrDeg: Double = 8.0,
        lengthConstraint: Float = 0f
    ): ArrayList<ArrayList<PointF>> {
        val newPaths = ArrayList<ArrayList<PointF>>()
        // angleErrDeg = 0.0 表示不簡化
        if (angleErrDeg == 0.0) {
            // This returns the same list object that was passed in, not a copy.
            return paths
        }
        for (path in paths) {
            newPaths.add(pointsDownsampling(path,outputTextureScaleSize,aspectRatio,angleErrDeg,lengthConstraint))
        }
        return newPaths
    }

    /**
     * Merges offset pieces whose ends lie within threshold of each other, then marks each merged
     * polyline closed when its own ends meet. Vertex lists of the input polylines are extended in
     * place.
     */
    fun connectSegments(plines: List<Polyline>, padding: Float): ArrayList<Polyline> {
        if (plines.size == 1) {
            return arrayListOf(plines[0])
        }

        val segments: List<Int> = plines.map { it.vertices.size }
        // The longest polyline by vertex count seeds the merge; on a tie the first one wins.
        val longestSegmentIndex: Int = segments.indexOf(segments.max()!!)

        val newPlines = arrayListOf<Polyline>()
        newPlines.add(plines[longestSegmentIndex])

        val accuracy = 30f

        var minDistance: Float
        var minIndex: Int

        // threshold = max(3·padding, 30) grid units: padding 5 gives 30, and padding 20 gives 60.
        val threshold = max(padding / 10f * accuracy, accuracy)

        val plineSize = plines.size
        for (i in 0 until plineSize) {
            // polyline最少需要3個頂點才能構成閉合
            if (plines[i].vertices.size < 3) {
                continue
            }

            minDistance = threshold
            minIndex = -1

            // First pass: each remaining piece is appended to the kept polyline whose last vertex
            // is nearest its first vertex, if that is under threshold; otherwise it becomes a new
            // entry.
            if (i != longestSegmentIndex) {
                val newPlineSize = newPlines.size
                for (indexNewP in 0 until newPlineSize) {
                    val aPoint = newPlines[indexNewP].vertices.lastElement()
                    val bPoint = plines[i].vertices[0]
                    val testDis = getDistance(aPoint, bPoint)
                    if (testDis < minDistance) {
                        minDistance = testDis
                        minIndex = indexNewP
                    }
                }

                if (minIndex != -1) {
                    newPlines[minIndex].vertices.addAll(plines[i].vertices)
                } else {
                    newPlines.add(plines[i])
                }
            }
        }
        val result = arrayListOf<Polyline>()

        val newPlineSize = newPlines.size
        // Second pass: starting from the first entry, unvisited pieces are attached at either end
        // until all are visited or 2·n + 1 rounds have run.
        val visit: Array<Boolean> = Array(newPlineSize) { false }
        val roundMax = newPlines.size * 2
        var roundCount = 0
        result.add(newPlines[0])
        visit[0] = true

        if (newPlines.size > 1) {
            do {
                if (!visit.contains(false)) {
                    break
                }
                if (roundCount > 0) {
                    newPlines.clear()
                    newPlines.addAll(result)
                    result.clear()
                    result.add(newPlines[0])
                }
                val resultSize = result.size
                for (i in 0 until resultSize) {
                    val plinesSize = newPlines.size
                    var minHeadDist = threshold
                    var minTailDist = threshold
                    var spIndex = -1
                    var epIndex = -1
                    for (j in 0 until plinesSize) {
                        if (visit[j]) {
                            continue
                        }
                        // A closed result takes no joins; the next unvisited piece is moved into
                        // result as its own entry, and the search for this entry stops there.
                        if (result[i].closedContour) {
                            result.add(newPlines[j])
                            visit[j] = true
                            break
                        }
                        if (newPlines[j].closedContour) {
                            result.add(newPlines[j])
                            visit[j] = true
                            continue
                        }

                        // The tail distance measures result end to candidate start, which means
                        // appending. The head distance measures candidate end to result start,
                        // which means prepending.
                        val jContourSize = newPlines[j].vertices.size
                        val tempTailDis = getDistance(
                            result[i].vertices[result[i].vertices.size - 1],
                            newPlines[j].vertices[0]
                        )
                        val tempHeadDis = getDistance(
                            result[i].vertices[0],
                            newPlines[j].vertices[jContourSize - 1]
                        )

                        if (tempTailDis < minHeadDist) {
                            minHeadDist = tempTailDis
                            spIndex = j
                        }
                        if (tempHeadDis < minTailDist) {
                            minTailDist = tempHeadDis
                            epIndex = j
                        }
                    }

                    if (spIndex == -1 || epIndex == -1) {
                        if (epIndex != -1) {
                            result[i].vertices.addAll(0, newPlines[epIndex].vertices)
                            visit[epIndex] = true
                        } else if (spIndex != -1) {
                            result[i].vertices.addAll(newPlines[spIndex].vertices)
                            visit[spIndex] = true
                        }
                    } else {
                        // When both joins qualify, the shorter one wins, and a tie goes to
                        // appending.
                        if (minHeadDist <= minTailDist) {
                            result[i].vertices.addAll(newPlines[spIndex].vertices)
                            visit[spIndex] = true
                        } else {
                            result[i].vertices.addAll(0, newPlines[epIndex].vertices)
                            visit[epIndex] = true
                        }
                    }
                }
                roundCount++
            } while (roundCount <= roundMax)
        }

        // A polyline whose ends lie within threshold becomes closed. An exact repeat of the first
        // vertex at the end is dropped so it does not appear twice.
        val resultSize = result.size
        for (i in 0 until resultSize) {
            val headDis = getDistance(
                    result[i].vertices[result[i].vertices.size - 1],
                    result[i].vertices[0]
            )
            if (headDis < threshold) {
                result[i].closedContour = true
                if (headDis == 0f) {
                    result[i].vertices.removeLast()
                }
            } else {
                result[i].closedContour = false
            }
        }

        return result
    }

    fun getDistance(startPoint: PointF, endPoint: PointF): Float {
        val deltaX = endPoint.x - startPoint.x
        val deltaY = endPoint.y - startPoint.y

        return sqrt((deltaX * deltaX) + (deltaY * deltaY))
    }

    fun getDistance(
        aspectRatio: Float,
        startPoint: PointF,
        endPoint: PointF,
        outputTextureScaleSize: Float = 1f
    ): Float {
        // Stretch the longer axis by the aspect ratio before measuring
        val deltaX = if (aspectRatio > 1f) (endPoint.x - startPoint.x) * aspectRatio else endPoint.x - startPoint.x
        val deltaY = (if (aspectRatio < 1f) (endPoint.y - startPoint.y) / aspectRatio else endPoint.y - startPoint.y) *
                outputTextureScaleSize

        // Both axes end up multiplied by outputTextureScaleSize once. Example: aspect 2, dx = dy =
        // 0.1, scale 1 gives (0.2, 0.1) and a distance of about 0.224.
        return sqrt((deltaX * outputTextureScaleSize).toDouble().pow(2.0) + deltaY.toDouble().pow(2.0)).toFloat()
    }

    fun getDistanceWithScale(
        startPoint: PointF,
        endPoint: PointF,
        imageWidth: Float,
        imageHeight: Float
    ): Float {
        // Converts normalized points to pixels before measuring, so the result is in pixels.
        val scalePointA = PointF(startPoint.x * imageWidth, startPoint.y * imageHeight)
        val scalePointB = PointF(endPoint.x * imageWidth, endPoint.y * imageHeight)
        val deltaX = scalePointB.x - scalePointA.x
        val deltaY = scalePointB.y - scalePointA.y

        return sqrt(deltaX.toDouble().pow(2.0) + deltaY.toDouble().pow(2.0)).toFloat()
    }

    /**
     * Keeps the first point. After that, a point is kept only if it differs by at least eps on
     * some axis from the last kept input point and is not exactly equal to any kept point; the
     * contains check makes this quadratic in the point count. Empty input throws.
     */
    fun removeDuplicatePoints(inputPoints: List<PointF>, eps: Float): List<PointF> {
        val points = arrayListOf<PointF>()
        // insert first point
        points.add(inputPoints[0])

        var lastPoint = 0
        // Index 0 matches itself and is skipped, so the first point is not added twice.
        for (i in inputPoints.indices) {
            // skip points too close to the last kept point or already kept
            if (!fuzzyEqual(
                    inputPoints[lastPoint],
                    inputPoints[i],
                    eps
                ) &&
                !points.contains(inputPoints[i])
            ) {
                points.add(inputPoints[i])
                lastPoint = i
            }
        }
        // When the input ends where it starts, the last kept point is removed so a closed loop
        // does not repeat its start. A single-point input therefore comes back empty.
        if (fuzzyEqual(inputPoints[0], inputPoints.last(), eps)) {
            points.removeLast()
        }
        return points
    }

    /**
     * Scales the path about the centre of the rectangle returned by getBoundingRect, so that each
     * side moves out by padding in working-grid units. Example: a width of 0.5 with scWidth 200
     * spans 100 units; padding 10 gives a factor of 1.2, moving each side out by 0.05, which is 10
     * units. The box needs a nonzero width and height.
     */
    fun simplePadding(path: List<PointF>, padding: Float, scWidth: Float, scHeight: Float): List<PointF> {
        val rect = path.getBoundingRect()

        val xCenter = rect.centerX()
        val yCenter = rect.centerY()

        val width = rect.right - rect.left
        val height = rect.bottom - rect.top

        val scaleSize = PointF(padding * 2 / (width * scWidth) + 1, padding * 2 / (height * scHeight) + 1)

        val resultPath = path.map {
            val newX = (it.x - xCenter) * (scaleSize.x) + xCenter
            val newY = (it.y - yCenter) * (scaleSize.y) + yCenter
            PointF(newX, newY)
        }
        return resultPath
    }

    fun makeContoursSmootherAndRemoveUnrequitedPoints(
        contours: ArrayList<PointF>,
        smooth: Float
    ): ArrayList<PointF> {
        // Delegates to a new ContourSmoother on each call.
        return ContourSmoother().smooth(contours, smooth)
    }

    fun fuzzyEqual(p1: PointF, p2: PointF, eps: Float = 0.00000001f): Boolean {
        // Both axes must differ by strictly less than eps; a difference exactly equal to eps
        // counts as different.
        val x = abs(p1.x - p2.x) < eps
        val y = abs(p1.y - p2.y) < eps
        return x && y
    }

}
