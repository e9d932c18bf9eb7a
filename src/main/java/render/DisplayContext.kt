/*
 * Carries the texture, vertex arrays, viewport size and magnifier settings for one
 * DisplayRenderer.draw call.
 */
package render

import app.gl4.Texture

data class DisplayContext(
    val inputTex: Texture,
    val vertexes: FloatArray?,
    // 放大图位置
    val magnifierVertexes: FloatArray?,
    // 放大图采样坐标
    val magnifierCoords: FloatArray?,
    // 是否绘制放大图
    val drawMagnifier: Boolean,
    val viewPortWidth: Int,
    val viewPortHeight: Int,
) {

    /**
     * Overridden so the float arrays print their contents rather than their array identities.
     */
    override fun toString(): String {
        return "DisplayContext(inputTex=$inputTex, vertexes=${vertexes.contentToString()}, magnifierVextexes=${magnifierVertexes.contentToString()}, magnifierCoords=${magnifierCoords.contentToString()}, drawMagnifier=$drawMagnifier, viewPortWidth=$viewPortWidth, viewPortHeight=$viewPortHeight)"
    }
}
