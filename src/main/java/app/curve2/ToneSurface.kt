/*
 * Connects a CurveView to the BaseFilter hooks of a texture surface. Each touch, scroll, cancel
 * and overlay-draw callback goes to that one view, and the view's answer becomes the result
 * wherever the hook returns one.
 */
package app.curve2

import android.graphics.Canvas
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.brush.BaseFilter
import com.welnolix.perfectme.view.texture.BaseTextureView

class ToneSurface(
    viewModelProvider: ViewModelProvider,
    lifecycleOwner: LifecycleOwner,
    baseSurface: BaseTextureView
) : BaseFilter(baseSurface) {

    /**
     * The layer id, texture id and recycle call are passed as lambdas, so the view reads the
     * filter's current values each time it calls them instead of values captured at construction.
     */
    private val myInteractivePoint = CurveView(
        viewModelProvider,
        lifecycleOwner,
        { layerId },
        { textureId },
        { recycle() }
    )

    private var myInteractive = false

    fun reset() {
        myInteractivePoint.observeData()
    }

    fun setInteractive(selected: Boolean) {
        myInteractive = selected
        myInteractivePoint.setEnabled(selected)
    }

    override fun onTouchDown(x: Float, y: Float): Boolean {
        return myInteractivePoint.onTouchDown(x, y)
    }

    override fun onTouchMove(x: Float, y: Float) {
        myInteractivePoint.onTouchMove(x, y)
    }

    override fun onTouchEnd(x: Float, y: Float) {
        myInteractivePoint.onTouchEnd()
    }

    override fun canScroll(ev: MotionEvent): Boolean {
        return myInteractivePoint.canScroll()
    }

    override fun cancelTouch(ev: MotionEvent): Boolean {
        return myInteractivePoint.onTouchCancel()
    }

    override fun transform(ev: MotionEvent?) {
        myInteractivePoint.onScrollEnd()
    }

    override fun drawOverlay(canvas: Canvas?) {
        // The base overlay is drawn first so that the curve view paints on top of it.
        super.drawOverlay(canvas)
        myInteractivePoint.draw(canvas)
    }
}
