/*
 * An abstract View that clips its drawing to a rounded rectangle. Corner radii come from styled
 * attributes in init or from the setters, and they are stored in an eight-value array. Before each
 * draw, onDraw rebuilds the path at the current size and clips the canvas to it.
 */
package app.ui2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.welnolix.perfectme.StyleableIds

abstract class RoundCornerView(
    context: Context, attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Holds x and y radius pairs for each corner in the order top-left, top-right, bottom-right,
     * bottom-left, as addRoundRect reads them. That order is why bottom-left writes indices 6 and
     * 7 and bottom-right writes 4 and 5.
     */
    private val radii = FloatArray(8)
    private var dirty = true

    private var path: Path? = null

    init {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, StyleableIds.roundCornerAttrs)
            val round = ta.getDimensionPixelOffset(3, 0).toFloat()
            // Each corner defaults to the uniform radius. Example: a uniform value of 8 with only
            // the top-left set to 16 gives 16 there and 8 on the other three corners.
            val lt = ta.getDimensionPixelOffset(1, round.toInt()).toFloat()
            val rt = ta.getDimensionPixelOffset(4, round.toInt()).toFloat()
            val lb = ta.getDimensionPixelOffset(0, round.toInt()).toFloat()
            val rb = ta.getDimensionPixelOffset(2, round.toInt()).toFloat()
            // The uniform radius is applied first so per-corner values override it; a corner not
            // set in the layout keeps the uniform radius.
            setRound(round)
            setLTRound(lt)
            setRTRound(rt)
            setLBRound(lb)
            setRBRound(rb)
            ta.recycle()
        }
    }

    private fun updatePath() {
        val p = path ?: Path().also { path = it }
        p.reset()
        p.addRoundRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            radii,
            Path.Direction.CW
        )
    }

    override fun onDraw(canvas: Canvas) {
        updatePath() // 每次绘制前按当前尺寸重建圆角路径
        // The clip stays on the canvas for the rest of this draw, so anything drawn after this
        // call is confined to the rounded shape.
        path?.let { canvas.clipPath(it) } // 剪切画布
    }

    fun setRound(round: Float) {
        radii.fill(round)
        dirty = true
    }

    // 左上
    fun setLTRound(round: Float) {
        radii[0] = round
        radii[1] = round
        dirty = true
    }

    // 右上
    fun setRTRound(round: Float) {
        radii[2] = round
        radii[3] = round
        dirty = true
    }

    // 左下
    fun setLBRound(round: Float) {
        radii[6] = round
        radii[7] = round
        dirty = true
    }

    // 右下
    fun setRBRound(round: Float) {
        radii[4] = round
        radii[5] = round
        dirty = true
    }

}
