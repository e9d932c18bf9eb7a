/*
 * Produces hair masks for a photo at a 640-pixel working size. detect() segments hair on the
 * working copy, widens the result, cuts out the face mask, and then calls addHairParts for three
 * region masks around the face. renderFaceRects does its GL work on the GL dispatcher: it makes a
 * rotated face mask with rotateCrop, then runs each rectangle through renderRoi and blend and
 * reads the pixels back. detect() and addHairParts both write to one results map that detect
 * returns, and the owner frees the working copy with release().
 */
package com.welnolix.perfectme.ai.hair.detector

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20

import beauty.BeautyProcessor
import app.facemask.MorphUtils
import app.util6.LandmarkGeometry
import app.gl3.GlDispatcher
import app.gl6.GlUtil
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture

import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.bean.MaskInfoBean
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.ktutil.scaleAroundCenter
import com.welnolix.perfectme.ktutil.xAt
import com.welnolix.perfectme.ktutil.yAt
import com.welnolix.perfectme.util.BitmapUtil

import kotlin.math.PI
import kotlin.math.max

import kotlinx.coroutines.withContext

class HairDetector(fullBitmap: Bitmap, private val faceInfo: FaceInfoBean) {

    /**
     * Working copy of the input; its width and height set the size of every mask bitmap made here,
     * including those from maskToBitmap and renderRoi.
     */
    private val scaled: Bitmap
    private var width = 0
    private var height = 0
    /**
     * Face mask built from maskInfoBean in detect; it stays null when the face has no mask info,
     * and then the face cut-out is skipped.
     */
    private var hairMask: Bitmap? = null
    /**
     * Shared by detect and addHairParts; detect returns this same map, not a copy.
     */
    private val results = mutableMapOf<String, Bitmap>()

    init {
        // Longest side of the working copy is 640 px
        val scale = 640.0f / max(fullBitmap.width, fullBitmap.height)
        // Sizes are truncated, e.g. 1920x1080 gives scale 1/3 and a 640x360 copy.
        scaled = Bitmap.createScaledBitmap(fullBitmap, (fullBitmap.width * scale).toInt(), (fullBitmap.height * scale).toInt(), true)
        width = scaled.width
        height = scaled.height
    }

    private val paint by lazyNone { createPaint() }
    private val xfermode by lazyNone { createXfermode() }

    private fun createPaint(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
    }

    private fun createXfermode(): PorterDuffXfermode {
        // DST_OUT clears destination pixels wherever the drawn source is opaque, so drawing the
        // face mask erases hair under the face.
        return PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    suspend fun detect(): Map<String, Bitmap> {
        val mask = BeautyProcessor.processHair(scaled)
        // The segmenter is released right after its one use in this call.
        BeautyProcessor.releaseHair()
        faceInfo.maskInfoBean?.let {
            hairMask = maskToBitmap(it)
        }

        // Brought to working size so it lines up pixel for pixel with hairMask for the cut-out.
        val scaled2 = Bitmap.createScaledBitmap(mask, width, height, true)
        mask.recycleBitmap()
        // Dilation by 10.0f grows the hair region; scaled2 is recycled right after because dilate
        // returns a new bitmap.
        val dilated = MorphUtils.dilate(scaled2!!, 10.0f)
        scaled2.recycleBitmap()
        val canvas = Canvas(dilated)
        // Cut the face mask out of the dilated hair mask
        hairMask?.let {
            paint.xfermode = xfermode
            canvas.drawBitmap(it, 0f, 0f, paint)
            // The paint is shared with maskToBitmap and renderFaceRects, so the xfermode is
            // cleared to keep those draws normal.
            paint.xfermode = null
        }

        results["person_hair"] = dilated
        addHairParts()
        // addHairParts makes its own face mask through maskToBitmap, so this one is no longer
        // needed.
        hairMask.recycleBitmap()
        return results
    }

    /**
     * Draws input on texture unit 0 and mask on unit 1 into a new texture of the input's size.
     */
    private fun blend(input: Texture, mask: Texture, rctx: RenderContext): Texture {
        val filter =
            GlFilter("7c229d33b747bb29e0e600a65ec881bd", "e373009c7fbde796c93697d63bdfcc77")
        val output = rctx.obtainCompact(input.width, input.height)
        GlUtil.checkGlError(" ========== ")
        rctx.bindTarget(output)
        filter.clearFrame()
        filter.program.use()

        val scope = filter.scope
        scope.textures.bindTexture(0, input)
        scope.textures.bindTexture(1, mask)

        filter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, filter.vertexBuffer)
        filter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, filter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        rctx.unbind()
        filter.release()
        return output!!
    }

    /**
     * Sends rotation in radians and cropOrigin in the landmarks' coordinate units to the shader,
     * drawing into a texture of the input's size.
     */
    private fun rotateCrop(input: Texture, rotation: Float, cropOrigin: PointF, rctx: RenderContext): Texture {
        val filter = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "a321825f1dfdedd68f40238c5996ad7b")
        val output = rctx.obtainCompact(input.width, input.height)
        GlUtil.checkGlError(" ========== ")
        rctx.bindTarget(output)
        filter.clearFrame()
        filter.program.use()
        val scope = filter.scope
        scope.textures.bindTexture(0, input)
        scope.uniforms.setFloat("radian", rotation)
        scope.uniforms.setFloatArray("cropOrigin", 2, floatArrayOf(cropOrigin.x, cropOrigin.y))
        filter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, filter.vertexBuffer)
        filter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, filter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        rctx.unbind()
        filter.release()
        return output!!
    }

    /**
     * Turns the normalized faceRect and faceCenter into pixels for the shader, e.g. left 0.2 at
     * width 640 becomes 128.
     */
    private fun renderRoi(
        faceRect: RectF,
        rotation: Float,
        faceCenter: PointF,
        width: Int,
        height: Int,
        rctx: RenderContext
    ): Texture {
        val filter = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "13849ef335bd07479fd3655126983831")
        val output = rctx.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")
        rctx.bindTarget(output)
        filter.clearFrame()
        filter.program.use()
        val scope = filter.scope
        scope.uniforms.setFloat("radian", rotation)
        scope.uniforms.setFloatArray(
            "centerP",
            2,
            floatArrayOf(faceCenter.x * width, faceCenter.y * height)
        )
        scope.uniforms.setFloatArray("resolution", 2, floatArrayOf(width.toFloat(), height.toFloat()))
        scope.uniforms.setFloatArray(
            "roiRect",
            4,
            floatArrayOf(
                faceRect.left * width,
                faceRect.top * height,
                width * faceRect.width(),
                height * faceRect.height()
            )
        )
        filter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, filter.vertexBuffer)
        filter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, filter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        rctx.unbind()
        filter.release()
        return output!!
    }

    private suspend fun addHairParts() {
        val maskInfo = faceInfo.maskInfoBean ?: return
        val faceRect = maskInfo.faceRect ?: return
        // faceRect holds x, y, width and height, turned here into a left, top, right, bottom
        // rectangle.
        val rect = RectF(
            faceRect[0], faceRect[1],
            faceRect[0] + faceRect[2], faceRect[1] + faceRect[3]
        )
        rect.scaleAroundCenter(1.05f, 1.3f)
        val left = rect.left
        val right = rect.right
        // The top is raised by another 0.3 of the scaled height to reach the hairline.
        val top = rect.top - 0.3f * rect.height()
        val bot = rect.bottom

        val w = right - left
        val h = bot - top
        // Each region reaches 0.6 of the width past both sides. Example: left 0.3, right 0.7, top
        // 0.1, bottom 0.6 gives w 0.4, h 0.5, l 0.06 and r 0.94.
        val l = left - w * 0.6f
        val r = right + w * 0.6f
        // With those numbers the tops are -0.2, -0.05 and 0.1, and the last rectangle's bottom is
        // 0.77; the three move down step by step.
        val rects = arrayListOf(
            RectF(l, top - 0.6f * h, r, bot),
            RectF(l, top - 0.3f * h, r, bot),
            RectF(l, top, r, bot + 0.34f * h)
        )
        val list = renderFaceRects(rects)
        // A null entry gets no key; the index order matches the rects order, giving top, mid and
        // bottom.
        list.forEachIndexed { index, bitmap ->
            bitmap ?: return@forEachIndexed
            val key = when (index) {
                0 -> "person_hair_top"
                1 -> "person_hair_mid"
                else -> "person_hair_bot"
            }
            results[key] = bitmap
        }
    }

    private suspend fun renderFaceRects(faceRects: List<RectF>): Array<Bitmap?> {
        // Entries stay null if the GL block below returns early, and addHairParts skips them.
        val maskInfo = faceInfo.maskInfoBean ?: return arrayOfNulls(0)
        val results = arrayOfNulls<Bitmap>(faceRects.size)
        // Every texture and GL call runs on the GL dispatcher.
        withContext(GlDispatcher.dispatcher()) {
            val landmark = faceInfo.normalLandmark ?: return@withContext
            val faceRect = maskInfo.faceRect ?: return@withContext
            // The rotation origin is the midpoint of landmarks 65 and 70.
            val originX = (landmark.xAt(65) + landmark.xAt(70)) / 2.0f
            val originY = (landmark.yAt(65) + landmark.yAt(70)) / 2.0f
            // The landmark angle is subtracted from a full turn to get the shader's radian.
            val rotation = PI.toFloat() * 2.0f - LandmarkGeometry.angleRadiansCopy(
                landmark, width, height
            )
            val faceCenter = PointF(
                faceRect[0] + faceRect[2] / 2.0f,
                faceRect[1] + faceRect[3] / 2.0f
            )
            val mask = maskToBitmap(maskInfo) ?: return@withContext
            val tMask = Texture(mask)
            val rctx = RenderContext()
            // The face mask is rotated once and reused for every rectangle; its source texture is
            // freed right away.
            val rotate = rotateCrop(tMask, rotation, PointF(originX, originY), rctx)
            tMask.release()
            faceRects.forEachIndexed { i, rect ->
                val texture = renderRoi(rect, rotation, faceCenter, width, height, rctx)
                // Each intermediate texture is released as soon as its next step has used it.
                val texture1 = blend(texture, rotate, rctx)
                texture.release()
                val maskRoi = texture1.readPixels(false)
                texture1.release()
                val can = Canvas(maskRoi)
                // SRC_IN with white turns every pixel that has alpha white and keeps its coverage.
                can.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
                val array = results[i]
                if (array == null) {
                    results[i] = maskRoi
                } else {
                    Canvas(array).drawBitmap(maskRoi, 0f, 0f, paint)
                    maskRoi.recycleBitmap()
                }
            }
        }
        return results
    }

    private fun maskToBitmap(bean: MaskInfoBean): Bitmap? {
        val imageInfo = bean.imageInfo ?: return null
        val array = imageInfo.imageBytes ?: return null
        // The mask fills the working size; the decoded alpha bitmap is stretched into bounds,
        // whose values are fractions of the canvas.
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        val input = BitmapUtil.bytesToAlphaBitmap(array, imageInfo.width, imageInfo.height)
        val srcRect = Rect(0, 0, input.width, input.height)
        val bounds = imageInfo.bounds
        val dstRect = RectF(
            bounds.left * canvas.width,
            bounds.top * canvas.height,
            bounds.right * canvas.width,
            bounds.bottom * canvas.height
        )
        canvas.drawBitmap(input, srcRect, dstRect, paint)
        // Only the decoded input is freed; the caller owns the returned mask.
        BitmapUtil.recycle(input)
        return mask
    }

    /**
     * Frees the working copy only; bitmaps in the returned map are not recycled here.
     */
    fun release() {
        scaled.recycleBitmap()
    }
}
