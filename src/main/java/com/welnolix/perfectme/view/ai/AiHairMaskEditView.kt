/*
 * A View that shows a base image with an effect image blended in through a hand-painted mask, and
 * lets the user edit that mask by touch. loadImages copies the images, then a posted task builds a
 * StrokeCanvas from the mask bitmap and a DragZoomController over the letterboxed image area, in
 * that order. Touches go to the controller, which edits the mask and can report new display
 * bounds. onDraw blends original, mask and effect into an offscreen bitmap sized in onSizeChanged,
 * then adds a brush circle and a corner preview. composeMaskedBitmap repeats the blend at the
 * effect image's resolution and returns it.
 */
package com.welnolix.perfectme.view.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import app.drawing2.Stroke
import app.drawing2.StrokeCanvas
import com.welnolix.perfectme.util.BitmapUtils
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.offsetRectX
import com.welnolix.perfectme.ktutil.offsetRectY
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.ktutil.toRoundedInt
import gesture.DragZoomController

class AiHairMaskEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Setting any of these three bitmaps schedules a redraw, so the StrokeCanvas callback updating
     * maskBm refreshes the view.
     */
    private var maskBm: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    private var originBm: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    private var effectBm: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    var onMaskUpdated: ((Bitmap) -> Unit)? = null
    var onPathAdded: ((Stroke, Boolean) -> Unit)? = null

    /**
     * Null until the task posted by loadImages runs createMask; layoutCursor dereferences it with
     * !!.
     */
    var mask: StrokeCanvas? = null

    /**
     * While true, onDraw draws the brush circle at the view centre, so its size shows even when
     * nothing is being dragged.
     */
    private var adjustPaint = false

    private lateinit var offScreenBitmap: Bitmap
    private lateinit var offScreenCanvas: Canvas
    var showOri = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Placeholder sizes; onSizeChanged replaces both with a quarter of the view height.
     */
    private var brushWidth = 100f.toRoundedInt()
    private var brushHeight = 100f.toRoundedInt()
    private var aspectRatio = 1f

    //前景图
    private var bounds = RectF()
    private val srcRect = Rect()
    private val dstRect = Rect()

    private val paint =
        Paint().apply {
            isAntiAlias = true
        }
    /**
     * DST_IN keeps the pixels already drawn only where the mask has alpha; DST_OVER (mode2) then
     * draws the effect behind them, so the effect shows wherever the mask cleared the original.
     */
    private val mode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    //覆盖效果
    private val mode2 = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
    private val cursorPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        alpha = 155
    }

    private val previewRect = Rect(0, 0, 200f.toRoundedInt(), 200f.toRoundedInt())
    private val cursorRect = Rect()

    private val outlinePaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3f.toRoundedInt().toFloat()
    }

    private var cursor: DragZoomController? = null

    /**
     * Holds a setUseAdd value given before the controller exists; layoutCursor applies it as the
     * controller's enabled flag.
     */
    private var pendingUseAdd: Boolean = true
    private var initialized = true

    companion object {
        private val baseSizePx = 20f.toRoundedInt()
        private val sizeScalePx = 20f.toRoundedInt()
    }

    /**
     * Redraws the source into a new ARGB_8888 bitmap of the same size; null input gives null,
     * which covers the optional effect bitmap.
     */
    private fun copyBitmap(srcImg: Bitmap?): Bitmap? {
        if (srcImg == null) return null
        val newImg = Bitmap.createBitmap(
            srcImg.width, srcImg.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(newImg)
        canvas.drawBitmap(srcImg, Rect(0, 0, srcImg.width, srcImg.height),
            Rect(0, 0, newImg.width, newImg.height), Paint(Paint.ANTI_ALIAS_FLAG))
        return newImg
    }

    private fun drawCursor(canvas: Canvas) {
        drawCursorCircle(canvas, cursor!!.offsetX, cursor!!.offsetY)
    }

    private fun drawCursorCircle(canvas: Canvas, cx: Float, cy: Float) {
        paint.color = Color.WHITE
        // The radius is half of threshold, so threshold is the circle's diameter in pixels.
        canvas.drawCircle(cx, cy, cursor!!.threshold / 2f, cursorPaint)
    }

    private fun drawPreview(canvas: Canvas) {
        updateCursorRects()
        // Copies the offscreen area around the cursor into the corner rectangle; both are
        // brushWidth by brushHeight, so the copy is not scaled.
        canvas.drawBitmap(offScreenBitmap, cursorRect, previewRect, paint)
        canvas.drawRect(previewRect, outlinePaint)
    }

    /**
     * The StrokeCanvas has the mask bitmap's size and forwards its bitmap updates and added
     * strokes to this view's callbacks.
     */
    private fun createMask(maskBitmap: Bitmap) {
        mask = StrokeCanvas(maskBitmap.width, maskBitmap.height).apply {
            setBaseBitmap(maskBitmap)
            setListener(object : StrokeCanvas.StrokeListener {
                override fun onBitmapUpdate(mask: Bitmap) {
                    this@AiHairMaskEditView.maskBm = mask
                    onMaskUpdated?.invoke(mask)
                }

                override fun onPathAdded(path: Stroke, add: Boolean) {
                    onPathAdded?.invoke(path, add)
                }
            })
            setColor(0xFFFF5571.toInt())
        }
        // Taking a snapshot at once lets the first draw show the loaded mask before any stroke is
        // made.
        maskBm = mask!!.snapshot()
    }

    private fun layoutCursor() {
        // Fits the image inside the view. Example: view 1000x2000 (ratio 0.5), image ratio 1:
        // inset = (2000 - 1000) * 0.5 = 500, bounds (0, 500, 1000, 1500). View 1000x1000, image
        // ratio 0.5: inset = (1000 - 500) * 0.5 = 250, bounds (250, 0, 750, 1000).
        if (aspectRatio > width * 1f / height) { //过瘦
            val inset = (height - width / aspectRatio) * 0.5f
            bounds.set(0f, inset, width.toFloat(), height - inset)
        } else {
            val inset = (width - height * aspectRatio) * 0.5f
            bounds.set(inset, 0f, width - inset, height.toFloat())
        }

        // The controller may replace bounds with a new rectangle, for example after zooming;
        // onDraw then draws every layer into it.
        cursor = DragZoomController(width, height, mask!!, bounds).also {
            it.enabled = pendingUseAdd
            it.listener = { rect ->
                bounds = rect
                invalidate()
            }
        }
    }

    private fun updateCursorRects() {
        val cursorX = cursor!!.offsetX
        val cursorY = cursor!!.offsetY
        // Both coordinates are checked against brushWidth. Example: height 800 gives a 200 px
        // brush; a cursor at (150, 120) moves the preview to (0, 600, 200, 800).
        if (cursorX < brushWidth && cursorY < brushWidth) { //如果到了左上角，就把缩略图放到左下角去
            previewRect.set(0, height - brushHeight, brushWidth, height)
        } else {
            previewRect.set(0, 0, brushWidth, brushHeight)
        }
        // The source square is centred on the cursor and then moved back inside bounds. Example:
        // bounds.left 250, cursorX 300, width 200: left 200 is below 250, so it shifts 50 to span
        // 250..450.
        cursorRect.set(
            (cursorX - brushWidth / 2).toInt(), (cursorY - brushHeight / 2).toInt(),
            (cursorX + brushWidth / 2).toInt(), (cursorY + brushHeight / 2).toInt()
        )
        if (cursorRect.left < bounds.left) {
            cursorRect.offsetRectX((bounds.left - cursorRect.left).toInt())
        } else if (cursorRect.right > bounds.right) {
            cursorRect.offsetRectX((bounds.right - cursorRect.right).toInt())
        }
        if (cursorRect.top < bounds.top) {
            cursorRect.offsetRectY((bounds.top - cursorRect.top).toInt())
        } else if (cursorRect.bottom > bounds.bottom) {
            cursorRect.offsetRectY((bounds.bottom - cursorRect.bottom).toInt())
        }
    }

    fun getMaskBm(): Bitmap? = maskBm

    fun composeMaskedBitmap(): Bitmap? {
        // Returns null unless both the original and the effect bitmap are usable.
        val originalImg = originBm?.takeIf { it.isUsable() } ?: return null
        val effectImg = effectBm?.takeIf { it.isUsable() } ?: return null

        // The output has the effect image's size; the original and the mask are stretched to fill
        // it.
        val newBitmap = Bitmap.createBitmap(effectImg.width, effectImg.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        // The Kotlin index-set form calls Rect.set(0, 0, width, height).
        dstRect[0, 0, canvas.width] = canvas.height
        paint.xfermode = null
        srcRect[0, 0, originalImg.width] = originalImg.height
        canvas.drawBitmap(originalImg, srcRect, dstRect, paint)

        // 画遮罩,手绘的ROI
        val roiMask = maskBm
        if (roiMask != null) {
            paint.xfermode = mode
            srcRect[0, 0, roiMask.width] = roiMask.height
            canvas.drawBitmap(roiMask, srcRect, dstRect, paint)
        }
        // 画效果图
        paint.xfermode = mode2
        srcRect[0, 0, effectImg.width] = effectImg.height
        canvas.drawBitmap(effectImg, srcRect, dstRect, paint)
        // The paint is shared with onDraw, so its xfermode is cleared before returning.
        paint.xfermode = null
        return newBitmap
    }

    fun loadImages(baseBm: Bitmap, maskBitmap: Bitmap, effectBitmap: Bitmap?) {
        this.originBm = copyBitmap(baseBm)
        this.effectBm = copyBitmap(effectBitmap)
        aspectRatio = baseBm.width * 1f / baseBm.height

        // Posting defers the work until the view has a size, which layoutCursor needs for the
        // letterbox bounds; createMask must run first because layoutCursor reads mask.
        post {
            createMask(maskBitmap)
            layoutCursor()
        }
    }

    override fun onDraw(canvas: Canvas) {
        dstRect.set(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())

        // This branch draws only the original into the offscreen bitmap, without mask, effect or
        // cursor.
        if (showOri) {
            val originalImg = originBm?.takeIf { BitmapUtils.isValid(it) }
            if (originalImg != null) {
                srcRect[0, 0, originalImg.width] = originalImg.height
                offScreenCanvas.drawBitmap(originalImg, srcRect, dstRect, paint)
            }
        } else {
            // Cleared on every frame because DST_IN and DST_OVER depend on what is already in the
            // destination.
            offScreenBitmap.eraseColor(Color.TRANSPARENT)
            paint.xfermode = null
            // 原图
            val originalImg = originBm?.takeIf { BitmapUtils.isValid(it) }
            if (originalImg != null) {
                srcRect[0, 0, originalImg.width] = originalImg.height
                offScreenCanvas.drawBitmap(originalImg, srcRect, dstRect, paint)
            }

            // 画遮罩,手绘的ROI
            val roiMask = maskBm
            if (roiMask != null) {
                paint.xfermode = mode
                srcRect[0, 0, roiMask.width] = roiMask.height
                offScreenCanvas.drawBitmap(roiMask, srcRect, dstRect, paint)
                paint.xfermode = null
            }
            val effectImg = effectBm
            if (effectImg != null) {
                paint.xfermode = mode2
                srcRect[0, 0, effectImg.width] = effectImg.height
                offScreenCanvas.drawBitmap(effectImg, srcRect, dstRect, paint)
                paint.xfermode = null
            }

            // adjustPaint takes priority over dragging, so the centred circle shows briefly after
            // setUseAdd.
            cursor?.let {
                if (adjustPaint) {
                    drawCursorCircle(offScreenCanvas, width * 0.5f, height * 0.5f)
                } else if (it.dragging) drawCursor(offScreenCanvas)
            }
        }

        canvas.drawBitmap(offScreenBitmap, 0f, 0f, paint)
        // The preview goes on the real canvas after the offscreen copy, so the preview is never
        // part of what it samples.
        if (cursor?.dragging == true) drawPreview(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!initialized) {
            offScreenBitmap.recycleBitmap()
            initialized = false
        }
        offScreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        offScreenCanvas = Canvas(offScreenBitmap)

        // Example: a view 800 px high gives a 200 px square brush and preview.
        brushHeight = height / 4
        brushWidth = height / 4
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val startTime = System.currentTimeMillis()
        // Events go to the controller once it exists; before that, the base View handles them.
        val handled = cursor?.onTouchEvent(event)?.also {
            Log.e("test", "onTouchEvent: ${System.currentTimeMillis() - startTime}")
        }
        return handled ?: super.onTouchEvent(event)
    }

    /**
     * Recycles every bitmap this view holds, so the view must not be drawn afterwards.
     */
    fun release() {
        maskBm?.recycle()
        mask?.release()
        effectBm?.recycleBitmap()
        originBm?.recycleBitmap()
        offScreenBitmap.recycleBitmap()
    }

    fun setAdjustPaint(value: Boolean) {
        adjustPaint = value
        invalidate()
    }

    fun setSizeWeight(percentage: Float) {
        // A percentage of 0 gives baseSizePx and 1 gives baseSizePx + sizeScalePx as the brush
        // diameter.
        cursor?.threshold = (percentage * sizeScalePx + baseSizePx).toInt()
    }

    /**
     * Before layout the value is only stored. Afterwards it sets the controller's enabled flag and
     * shows the centred brush circle for 500 ms.
     */
    fun setUseAdd(useAdd: Boolean) {
        if (cursor == null) {
            pendingUseAdd = useAdd
            return
        }
        cursor?.enabled = useAdd

        setAdjustPaint(true)
        postDelayed({ setAdjustPaint(false) }, 500)
    }
}
