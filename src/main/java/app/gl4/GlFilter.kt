/*
 * Wraps one shader program with the quad geometry and named textures it draws. The program is
 * built lazily from two shader strings, and the buffers start full-screen until setRegion or
 * setBuffers replaces them. draw makes the program current, hands the FilterScope to a caller
 * lambda that sets uniforms, textures or the region, then binds the current buffers and draws a
 * four-vertex strip. release deletes the program and frees every cached texture.
 */
package app.gl4

import android.graphics.Bitmap
import android.graphics.RectF
import android.opengl.GLES20
import app.asset.BitmapDecoder
import app.gl6.GlUtil
import java.nio.FloatBuffer

class GlFilter @JvmOverloads constructor(
  private val vertexShader: String,
  private val fragmentShader: String,
  private val fromFile: Boolean = false
) {
  /**
   * Built on first access with no locking, so it is meant to be reached from a single thread.
   */
  val program : ShaderProgram by lazy(LazyThreadSafetyMode.NONE) {
    buildProgram()
  }

  /**
   * When fromFile is false, each string goes through readShader and the returned text becomes the
   * source; when true, the strings are used as given.
   */
  private fun buildProgram() : ShaderProgram {
    val vs = if (fromFile) vertexShader else readShader(vertexShader)
    val fs = if (fromFile) fragmentShader else readShader(fragmentShader)
    return ShaderProgram(
      vs,
      fs
    )
  }

  private fun readShader(source: String): String {
    return BitmapDecoder.loadTempPath(source)
  }
  
  private val textureCache: HashMap<String, Texture> = HashMap<String, Texture>()
  var vertexBuffer: FloatBuffer
    private set

  var textureBuffer: FloatBuffer
    private set

  var region: RectF
    private set

  init {
    this.vertexBuffer = GlUtil.VERTEX_BUFFER_FULL
    this.textureBuffer = GlUtil.TEX_BUFFER_FULL
    this.region = RectF(0.0f, 0.0f, 1.0f, 1.0f)
  }

  fun clearFrame() {
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
    // Only the color buffer is cleared, to fully transparent black.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
  }

  /**
   * use runs before paramsDriver so uniforms and textures set through the scope reach this
   * program; attribute pointers are set after it, so a region or buffer change made inside the
   * driver is what gets drawn.
   */
  fun draw(paramsDriver: (FilterScope) -> Unit) {
    program.use()
    paramsDriver(scope)
    program.setAttribPointer("position", 2, GLES20.GL_FLOAT, vertexBuffer)
    program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, textureBuffer)
    // 4 vertices form the quad held in vertexBuffer, with GL_FLOAT pairs per vertex.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
  }

  /**
   * A repeated name returns the cached Texture without decoding again. A missing asset gives an
   * 8x8 blank bitmap, which is cached under that name like a real one. The bitmap is recycled once
   * the Texture has been built from it.
   */
  fun loadTexture(fnCode: String): Texture {
    val cached = textureCache[fnCode]
    if (cached != null) {
      return cached
    }
    var bitmap = BitmapDecoder.loadBitmap(fnCode)
    if (bitmap == null) {
      // Fallback to a tiny transparent bitmap when the asset is missing.
      bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
    }
    val tex = Texture(bitmap)
    textureCache[fnCode] = tex
    bitmap.recycle()
    return tex
  }

  fun release() {
    program.delete()
    textureCache.values.forEach { it.release() }
    textureCache.clear()
  }

  /**
   * An equal region is ignored. Otherwise the rectangle is copied into the existing RectF and both
   * buffers are rebuilt in top-left, top-right, bottom-left, bottom-right order. Positions map
   * 0..1 onto -1..1 as v*2-1, so left 0.25 and right 0.75 give x -0.5 and 0.5. Texture coordinates
   * keep the raw region values.
   */
  fun setRegion(value: RectF) {
    if (region == value) {
      return
    }
    this.region.set(value)
    this.vertexBuffer = GlUtil.createFloatBuffer(
      floatArrayOf(
        (this.region.left * 2.0f) - 1.0f, (this.region.top * 2.0f) - 1.0f,
        (this.region.right * 2.0f) - 1.0f, (this.region.top * 2.0f) - 1.0f,
        (this.region.left * 2.0f) - 1.0f, (this.region.bottom * 2.0f) - 1.0f,
        (this.region.right * 2.0f) - 1.0f, (this.region.bottom * 2.0f) - 1.0f
      )
    )
    this.textureBuffer = GlUtil.createFloatBuffer(
      floatArrayOf(
        this.region.left, this.region.top,
        this.region.right, this.region.top,
        this.region.left, this.region.bottom,
        this.region.right, this.region.bottom
      )
    )
  }

  fun setBuffers(vertexes: FloatBuffer, textureCoords: FloatBuffer) {
    this.vertexBuffer = vertexes
    this.textureBuffer = textureCoords
  }

  fun setBuffersFromArrays(vertexes: FloatArray, textureCoords: FloatArray) {
    setBuffers(
      GlUtil.createFloatBuffer(vertexes),
      GlUtil.createFloatBuffer(textureCoords)
    )
  }

  val scope: FilterScope = FilterScope()

  inner class FilterScope {
    /** Current render region. */
    private var region: RectF = this@GlFilter.region
    
    fun setRegion(value: RectF) {
      this@GlFilter.setRegion(value)
      region = value
    }
    
    /** Texture binding facade. */
    val textures: TextureBinder = TextureBinder()
    
    /** Shader program facade. */
    val programAccess : ShaderProgram
      get() {
        return program
      }

    /** Uniform set facade. */
    val uniforms: UniformSetter = UniformSetter()
    /** Texture coordinate facade. */
    val texCoords: TexCoordSetter = TexCoordSetter()
    
    /** Clear current frame buffer. */
    fun clearFrame() = this@GlFilter.clearFrame()
    
  }

  /** Texture binding operations. */
  inner class TextureBinder {
    private var slots : Array<Texture> = emptyArray<Texture>()

    /** Bind an existing GL texture id to a given slot index. */
    fun bindSlot(slot: Int, textureId: Int) {
      program.setTextureId(UniformNames.uniformName(slot), slot, textureId)
    }
    
    fun bindNamed(slot: Int, textureName: String) {
      program.activeTexture(slot)
      val texture = loadTexture(textureName)
      program.bindTexture(slot, texture)
    }

    fun bindTexture(slot: Int, texture: Texture) {
      program.bindTexture(slot, texture)
    }
  }

  /** Simple uniform setter wrapper on the current program. */
  inner class UniformSetter {
    fun setFloat(param: String, value: Float) {
      program.setFloat(param, value)
    }

    fun setInt(param: String, value: Int) {
      program.setInt(param, value)
    }

    /**
     * params is read as groups of components floats, so 7 floats with components 3 give count 2.
     * Fewer floats than one group return early, and components outside 1 to 4 set nothing.
     * Components 0 throws on the division.
     */
    fun setFloatArray(param: String, components: Int, params: FloatArray) {
      val count = params.size / components
      if (count <= 0) return
      when (components) {
        1 -> program.setFloatArray(param, params)
        2 -> program.setVec2Array(param, count, params, 0)
        3 -> program.setVec3Array(param, count, params, 0)
        4 -> program.setVec4Array(param, count, params, 0)
      }
    }
  }
  
  inner class TexCoordSetter {
    val buffer: FloatBuffer
      get() = textureBuffer
    /**
     * The index is appended to the attribute name, so index 2 targets inputTextureCoordinate2.
     * This is separate from the unsuffixed attribute that draw sets.
     */
    fun setBuffer(index: Int, buffer: FloatBuffer) {
      program.setAttribPointer("inputTextureCoordinate$index", 2, GLES20.GL_FLOAT, buffer)
    }

    fun setBufferArray(index: Int, floatArr: FloatArray) {
      setBuffer(index, GlUtil.createFloatBuffer(floatArr))
    }
  }
}
