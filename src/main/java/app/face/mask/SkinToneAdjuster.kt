/*
 * Reads GPU textures back into CPU memory, either to blur one with OpenCV into a new texture or to
 * turn the mean colour of an image under a mask into per-channel scale factors. The scale getters
 * return the initial 1.0 values until adjustSkinTone runs, and each call to it overwrites all
 * three.
 */
package app.face.mask

import com.prilaren.jni.util.JniUtil
import app.gl6.GlUtil
import java.nio.ByteBuffer
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import app.gl4.Texture

class SkinToneAdjuster {
    private var redScale = 1.0f
    private var greenScale = 1.0f
    private var blueScale = 1.0f

    fun blurTexture(srcTex: Texture, blurRadius: Float): Texture {
        val buffer = readFloatBuffer(srcTex)
        val mat = Mat(srcTex.getHeight(), srcTex.getWidth(), CvType.CV_8UC4, buffer)
        // blurRadius is used as both kernel width and height, so it must be a positive odd value
        // because sigma is 0. The blur writes back into the wrapped buffer.
        Imgproc.GaussianBlur(mat, mat, Size(blurRadius.toDouble(), blurRadius.toDouble()), 0.0)
        // Four bytes per pixel to match CV_8UC4, e.g. 640 by 480 gives 1,228,800 bytes.
        val bytes = ByteArray(srcTex.getWidth() * srcTex.getHeight() * 4)
        mat.get(0, 0, bytes)
        return Texture(
            3553,
            0,
            6408,
            srcTex.getWidth(),
            srcTex.getHeight(),
            0,
            6408,
            5121,
            ByteBuffer.wrap(bytes)
        )
    }

    fun getBlueScale(): Float = blueScale

    fun getGreenScale(): Float = greenScale

    fun getRedScale(): Float = redScale

    fun adjustSkinTone(inputTex: Texture, maskTex: Texture) {
        val imageBytes = readTextureBytes(inputTex)
        val maskBytes = readTextureBytes(maskTex)
        val data = JniUtil.meanImgData(imageBytes, inputTex.getWidth(), inputTex.getHeight(), maskBytes, maskTex.getWidth(), maskTex.getHeight())
        // Mean values come back in BGR order
        if (data.size >= 3) {
            // Each mean is divided by 255, e.g. a red mean of 204 gives 0.8.
            redScale = (data[2] / 255.0).toFloat()
            greenScale = (data[1] / 255.0).toFloat()
            blueScale = (data[0] / 255.0).toFloat()
        } else {
            // Fallback scales when the native call returns fewer than three means.
            redScale = 1.0f
            greenScale = 203.0f / 255.0f
            blueScale = 164.0f / 255.0f
        }
    }

    private fun readFloatBuffer(tex: Texture): ByteBuffer {
        return GlUtil.readTextureBuffer(tex.getId(), 0, 0, tex.getWidth(), tex.getHeight())
    }

    private fun readTextureBytes(tex: Texture): ByteArray {
        return GlUtil.readTexturePixelBytes(tex.getId(), 0, 0, tex.getWidth(), tex.getHeight())
    }
}
