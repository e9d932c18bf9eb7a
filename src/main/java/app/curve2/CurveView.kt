/*
 * Draws and edits tone curves on a canvas owned elsewhere: the host supplies size getters and an
 * invalidate callback, forwards touch events, and must call observeData so curve and channel
 * updates from CurveVM arrive. Points are stored in curve coordinates; toViewCoords and
 * toCurveCoords translate through CurveMath and a matrix that fits the whole view into a centered
 * square. onCurveChanged rebuilds one cached Path per channel, and draw paints the grid, all four
 * curves and the active channel's points. A gesture adds, moves or removes points through the view
 * model and records the change in dirtyFlags, so finishTouch commits only gestures that edited
 * something.
 */
package app.curve2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.curve3.CurveChannel
import app.curve3.CurveSet
import app.util6.GeometryUtils
import com.welnolix.perfectme.ktutil.dp
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.tone.vm.CurveVM
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import kotlin.properties.ReadOnlyProperty

class CurveView(
    viewModelProvider: ViewModelProvider,
    private val lifecycleOwner: LifecycleOwner,
    private val viewWidthM: () -> Number,
    private val viewHeightM: () -> Number,
    private val invalidate: () -> Unit,
) {
    companion object {
        private val zero = 0f
        private val pointRadius = 6.dp.toFloat()
        private val selectedPointRadius = 8.5f.dp.toFloat()

        /**
         *  = 30.dp
         */
        private val hitRadius = 30.dp.toFloat()

        /**
         * = 20.dp
         */
        private val snapRadius = 20.dp.toFloat()
    }

    private val viewModel = viewModelProvider[CurveVM::class.java]

    private var channel = "curve_rgb"

    /**
     * These read the getter on every access and so follow the current size, but matrix and
     * gridLines are lazy and keep the size seen at their first use.
     */
    private val viewWidth: Int by ReadOnlyProperty<CurveView, Int> { _, _ ->
        viewWidthM().toInt()
    }
    private val viewHeight: Int by ReadOnlyProperty<CurveView, Int> { _, _ ->
        viewHeightM().toInt()
    }

    /**
     * Scratch buffer shared by toCurveCoords, toViewCoords and gridLines; each caller fills and
     * reads it before the next call, so callers copy results out.
     */
    private val tmpPoints = FloatArray(4)
    /**
     * Keyed by channel name and holding the state each Path was last built from, so rebuildPath
     * can skip unchanged channels.
     */
    private val curveCache = mutableMapOf<String, CurveChannel>()

    private val rgbPath = Path()
    private val redPath = Path()
    private val greenPath = Path()
    private val bluePath = Path()

    private val curvePaint = Paint().apply {
        color = Color.WHITE
        strokeWidth = 2.dp.toFloat()
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.BUTT
        isAntiAlias = true
        setShadowLayer(5f, 1f, 1f, Color.parseColor("#999999"))
    }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 4.dp.toFloat()
        style = Paint.Style.FILL
        setShadowLayer(5f, 2f, 2f, Color.parseColor("#999999"))
    }
    private val selectedPointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        alpha = 180
    }

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        alpha = 130
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 1.dp.toFloat()
    }
    /**
     * Maps the whole view rectangle onto a centered square whose side is 80% of the shorter
     * dimension. Example: a 1000x500 view gives side 400 and a square with left 300, top 50, right
     * 700 and bottom 450, so view corner (1000, 0) lands at (700, 50).
     */
    val matrix: Matrix by lazyNone {
        val width = min(viewWidth, viewHeight) * .8f
        val horzMargin = viewWidth * .5f
        val vertMargin = viewHeight * .5f

        val left = horzMargin - width / 2f
        val top = vertMargin - width / 2f
        val right = horzMargin + width / 2f
        val bottom = vertMargin + width / 2f
        val src = floatArrayOf(
            0f, 0f, viewWidth.toFloat(), 0f, 0f, viewHeight.toFloat()
        )
        val dst = floatArrayOf(
            left, top, right, top, left, bottom,
        )
        return@lazyNone Matrix().apply {
            setPolyToPoly(src, 0, dst, 0, 3)
        }
    }
    val inverseMatrix: Matrix by lazyNone {
        matrix.run {
            val inverse = Matrix()
            invert(inverse)
            inverse
        }
    }

    private var enabled = false
    /**
     * Time of the last touch-down that hit an existing point; the double-tap removal measures from
     * it.
     */
    private var lastTapTime = 0L

    // 1: idle; bits 2: point added, 4: point removed, 8: point moved
    private var dirtyFlags = 1
    /**
     * Index of the point this gesture drags, or -1; cleared on every touch-down and when a gesture
     * finishes.
     */
    private var activeIndex = -1
    /**
     * Set together with activeIndex when a touch-down hits an existing point; resetTouchState
     * leaves it unchanged.
     */
    private var selectedIndex = -1

    private val downPoint = PointF()
    private val currentPoint = PointF()

    /**
     * Ten mapped segments, a horizontal and then a vertical one at each ratio 0, 0.25, 0.5, 0.75
     * and 1, so drawGrid reads pairs at i*2 and i*2+1. For a 1000x500 view the middle horizontal
     * line maps to y 250 and spans x 300 to 700.
     */
    private val gridLines: List<FloatArray> by lazyNone {
        mutableListOf<FloatArray>().apply {
            repeat(5) { t1 ->
                val ratio = t1 / 4f
                // Horizontal grid lines
                tmpPoints[0] = zero
                tmpPoints[1] = viewHeight * ratio
                tmpPoints[2] = viewWidth + zero
                tmpPoints[3] = viewHeight * ratio
                matrix.mapPoints(tmpPoints)
                // The clone is needed because the next mapping overwrites tmpPoints.
                add(tmpPoints.clone())

                // Vertical grid lines
                tmpPoints[0] = viewWidth * ratio
                tmpPoints[1] = zero
                tmpPoints[2] = viewWidth * ratio
                tmpPoints[3] = viewHeight + zero
                matrix.mapPoints(tmpPoints)
                add(tmpPoints.clone())
            }
        }
    }

    /**
     * Grid first, then curves, then points, so the points sit on top.
     */
    fun draw(canvas: Canvas?) {
        if (canvas != null) {
            if (enabled) {
                drawGrid(canvas)
                drawCurves(canvas)
                drawPoints(canvas)
            }
        }
    }

    /**
     * should invalidate the view
     */
    fun setEnabled(enabled: Boolean) {
        if (enabled == this.enabled) {
            return
        }
        this.enabled = enabled
        invalidate()
    }

    fun onTouchDown(x: Float, y: Float): Boolean {
        // State from the previous gesture is cleared first, so even a rejected touch leaves the
        // view idle.
        resetTouchState()
        if (!enabled) {
            // Returning false lets the host ignore the gesture while disabled; when there is no
            // curve data yet, the touch is still consumed.
            return false
        }
        val value = currentValue()
            ?: return true

        downPoint.set(x, y)
        currentPoint.set(downPoint)
        // A touch farther than hitRadius from the active curve changes nothing but still returns
        // true.
        if (isNearCurve(downPoint.x, downPoint.y, hitRadius)) {
            val curve: CurveChannel = value.getValue(channel)
            // snapRadius is smaller than hitRadius, so a touch near the curve but not near a point
            // adds a new point.
            val nearestIndex = findNearestPoint(
                x = downPoint.x,
                y = downPoint.y,
                points = curve.touchPoints,
                maxDistance = snapRadius
            )
            val curveCoord = toCurveCoords(downPoint.x, downPoint.y)

            if (nearestIndex == -1) {
                // addPoint returns the new point's index, which the following moves drag.
                activeIndex = viewModel.addPoint(channel, curveCoord)
                dirtyFlags = dirtyFlags or 2
            } else {
                selectedIndex = nearestIndex.also {
                    activeIndex = it
                }
                // The touched point jumps to the finger position at once, before any move.
                viewModel.movePoint(channel, nearestIndex, curveCoord)

                // The interval runs from the previous tap that hit any point, not only this one.
                val elapsed = System.currentTimeMillis() - lastTapTime
                lastTapTime = System.currentTimeMillis()
                // a quick second tap on a point removes it
                if (selectedIndex == activeIndex && elapsed < 260 && curve.pointCount > 2) {
                    if (viewModel.removePoint(channel, activeIndex)) {
                        dirtyFlags = dirtyFlags or 4
                        // With activeIndex -1 and bit 4 set, later moves in this gesture drag
                        // nothing.
                        activeIndex = -1
                    }
                }
            }
        }
        return true
    }

    fun onTouchMove(x: Float, y: Float) {
        // Moves are ignored when no point is active or one was removed on this touch-down;
        // invalidate runs in every case.
        if (activeIndex > -1 && (dirtyFlags and 4) == 0) {
            dirtyFlags = dirtyFlags or 8
            currentPoint.set(x, y)
            val curveCoord = toCurveCoords(x, y)
            viewModel.movePoint(channel, activeIndex, curveCoord)
        }
        invalidate()
    }

    fun onTouchCancel(): Boolean {
        finishTouch()
        return false
    }

    fun onScrollEnd() {}
    fun onTouchEnd() {
        finishTouch()
    }

    fun canScroll(): Boolean = false

    /**
     * Until this is called, no paths are built and channel stays curve_rgb; both observers are
     * tied to lifecycleOwner.
     */
    fun observeData() {
        viewModel.curveSet().observe(lifecycleOwner) { data ->
            onCurveChanged(data)
        }
        viewModel.currentChannel().observe(lifecycleOwner) { data ->
            onChannelChanged(data)
        }
    }

    private fun isNearCurve(x: Float, y: Float, touchRadius: Float): Boolean {
        val value = currentValue() ?: return false
        val curveCoord = toCurveCoords(x, y)
        val currentChannel = value.getValue(channel)
            ?: return false
        val points = currentChannel.touchPoints
        val lookupTable = currentChannel.lookupTable
        val spline = currentChannel.spline
        // Turns the pixel radius into a fraction of the view diagonal for comparison in curve
        // coordinates. Example: a 90 px radius on a 1000x500 view, whose diagonal is about 1118,
        // gives about 0.08.
        val maxDistance = (touchRadius / hypot(viewWidth.toDouble(), viewHeight.toDouble())).toFloat()

        // first() and last() need at least one touch point on the channel.
        val firstPoint = points.first()
        val firstPointCanvas = toViewCoords(firstPoint.x, firstPoint.y)

        val lastPoint = points.last()
        val lastPointCanvas = toViewCoords(lastPoint.x, lastPoint.y)
        // Outside the range of the points, the curve counts as flat at the end point's height, so
        // only vertical distance matters.
        if (x < firstPointCanvas.x) {
            return abs(firstPointCanvas.y - y) <= touchRadius
        }
        if (x > lastPointCanvas.x) {
            return abs(lastPointCanvas.y - y) <= touchRadius
        }
        // With a spline, the curve's y at the touch's x is mapped back to view pixels and compared
        // vertically.
        if (spline != null) {
            val curveY = spline.interpolate(curveCoord.x)
            val curvePoint = PointF(curveCoord.x, curveY)
            val canvasPoint = toViewCoords(curvePoint.x, curvePoint.y)
            return abs(canvasPoint.y - y) <= touchRadius
        }

        // In this mode the touch counts when any lookup-table sample lies within maxDistance in
        // curve coordinates.
        if (CurveChannel.USE_NATURAL_SPLINE) {
            return lookupTable.any { p ->
                val distance = hypot(
                    x = (p.x - curveCoord.x).toDouble(),
                    y = (p.y - curveCoord.y).toDouble()
                )
                distance < maxDistance
            }
        }
        // As a last fallback, the straight segment between the first and last points in view
        // pixels is used.
        val interpolateSegmentY = CurveMath.interpolateY(firstPointCanvas, lastPointCanvas, x)
        return abs(interpolateSegmentY - y) <= touchRadius
    }

    private fun onChannelChanged(data: String) {
        channel = data
        invalidate()
    }

    private fun finishTouch() {
        // Edits are ORed into the starting value of 1, so dirtyFlags stays 1 only when nothing was
        // added, removed or moved.
        if (dirtyFlags != 1) {
            viewModel.commitEdit()
        }
        resetTouchState()
    }

    private fun onCurveChanged(data: CurveSet) {
        // Each channel is rebuilt only if it changed, and one invalidate covers all four.
        rebuildPath("curve_rgb", rgbPath, data.rgbValue)
        rebuildPath("curve_r", redPath, data.redValue)
        rebuildPath("curve_g", greenPath, data.greenValue)
        rebuildPath("curve_b", bluePath, data.blueValue)
        invalidate()
    }

    private fun rebuildPath(name: String, path: Path, curve: CurveChannel) {
        if (!curve.isSameAs(curveCache[name])) {
            // A new CurveChannel built from curve is stored as the reference for the next
            // comparison.
            curveCache[name] = CurveChannel(curve)
            path.reset()
            // The path is a polyline through the lookup-table samples mapped to view pixels, and
            // it needs at least one sample.
            val lookupTable = curve.computeLookupTable(false)
            val start = toViewCoords(lookupTable[0].x, lookupTable[0].y)
            path.moveTo(start.x, start.y)
            for (i in 1 until lookupTable.size) {
                val next = toViewCoords(lookupTable[i].x, lookupTable[i].y)
                path.lineTo(next.x, next.y)
            }
        }
    }

    private fun resetTouchState() {
        dirtyFlags = 1
        activeIndex = -1
        downPoint.set(-1f, -1f)
        currentPoint.set(-1f, -1f)
    }

    private fun currentValue(): CurveSet? {
        return viewModel.curveSet().value
    }

    private fun toCurveCoords(x: Float, y: Float): PointF {
        tmpPoints[0] = x
        tmpPoints[1] = y
        inverseMatrix.mapPoints(tmpPoints)
        // This runs in the reverse order of toViewCoords: the square mapping is undone first, then
        // CurveMath converts from view to curve coordinates.
        return CurveMath.convertCoordinateFromUITo01(tmpPoints[0], tmpPoints[1], viewWidth.toFloat(), viewHeight.toFloat(), 0f)
    }

    private fun toViewCoords(x: Float, y: Float): PointF {
        // Returns the PointF that CurveMath.toCanvasPoint produced, overwritten with the mapped
        // position.
        val canvasPoint = CurveMath.toCanvasPoint(x, y, viewWidth.toFloat(), viewHeight.toFloat(), 0f)
        tmpPoints[0] = canvasPoint.x
        tmpPoints[1] = canvasPoint.y
        matrix.mapPoints(tmpPoints)
        canvasPoint.set(tmpPoints[0], tmpPoints[1])
        return canvasPoint
    }

    private fun drawCurves(canvas: Canvas) {
        // every channel, translucent
        curvePaint.color = CurveMath.getCurveColor("curve_r")
        // The alpha is set after each color because setColor also replaces the alpha.
        curvePaint.alpha = 130
        canvas.drawPath(redPath, curvePaint)
        curvePaint.color = CurveMath.getCurveColor("curve_g")
        curvePaint.alpha = 130
        canvas.drawPath(greenPath, curvePaint)
        curvePaint.color = CurveMath.getCurveColor("curve_b")
        curvePaint.alpha = 130
        canvas.drawPath(bluePath, curvePaint)
        curvePaint.color = CurveMath.getCurveColor("curve_rgb")
        curvePaint.alpha = 130
        canvas.drawPath(rgbPath, curvePaint)

        // draw current channel
        curvePaint.color = CurveMath.getCurveColor(channel)
        // The active channel is drawn again over its faded copy, with the alpha that came with its
        // color. A channel name outside the four gets no highlight.
        pathFor(channel)?.also {
            canvas.drawPath(it, curvePaint)
        }
    }

    private fun drawPoints(canvas: Canvas) {
        val value = currentValue()
            ?: return
        // Only the active channel's points are drawn, and the highlight follows the channel's own
        // selectedIndex.
        val curve = value.getValue(channel)
        val points = curve?.touchPoints
            ?: return
        points.forEachIndexed { index, point ->
            val canvasPoint = toViewCoords(point.x, point.y)
            // The selected point gets a larger translucent halo under its dot.
            if (index == curve.selectedIndex) {
                canvas.drawCircle(
                    canvasPoint.x,
                    canvasPoint.y,
                    selectedPointRadius,
                    selectedPointPaint
                )
                pointPaint.color = 0xFF5571
            } else {
                pointPaint.color = CurveMath.getCurveColor(channel)
            }
            canvas.drawCircle(canvasPoint.x, canvasPoint.y, pointRadius, pointPaint)
        }
    }

    private fun drawGrid(canvas: Canvas) {
        repeat(5) { i ->
            val pair = gridLines[i * 2] to gridLines[i * 2 + 1]
            canvas.drawLine(
                pair.first[0], pair.first[1],
                pair.first[2], pair.first[3], gridPaint
            )
            canvas.drawLine(
                pair.second[0], pair.second[1],
                pair.second[2], pair.second[3], gridPaint
            )
        }
    }

    private fun pathFor(name: String): Path? {
        return when (name) {
            "curve_rgb" -> rgbPath
            "curve_r" -> redPath
            "curve_g" -> greenPath
            "curve_b" -> bluePath
            else -> null
        }
    }

    /**
     * Returns the first point in list order within maxDistance view pixels, not necessarily the
     * closest one, or -1 if there is none.
     */
    private fun findNearestPoint(x: Float, y: Float, points: List<PointF>, maxDistance: Float): Int {
        points.forEachIndexed { index, point ->
            val canvasPoint = toViewCoords(point.x, point.y)
            if (GeometryUtils.distance(x, y, canvasPoint.x, canvasPoint.y) <= maxDistance) {
                return index
            }
        }
        return -1
    }

}
