/*
 * A SurfaceView base that shows an image texture through its own GL render thread. All GL work is
 * launched in glScope, whose dispatcher runs on that thread. scheduleRender and onSurfaceUpdate
 * choose a texture, and displayTexture keeps it as lastDisplayTexture and passes the renderer a
 * DisplayContext built from the touch controller's coordinates. Textures are reference counted:
 * each acquire method returns a retained texture that the caller must release after use. destroy
 * stops the thread, and the handler registered in init frees the resources from its finish
 * callback.
 */
package com.welnolix.perfectme.surface.view

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.gl.ShowFilter2
import app.gl4.RenderContext
import app.gl4.Texture
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.ktutil.recycleBitmap
import geometry.GlDispatcher
import geometry.GlRenderThread
import geometry.MessageHandler
import geometry.SurfaceController
import gesture2.ViewTouchController
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import render.DefaultRenderer
import render.DisplayContext

abstract class BaseImageSurfaceView(
    context: Context, attrs: AttributeSet?,
    defStyle: Int, defStyleRes: Int
) : SurfaceView(context, attrs, defStyle, defStyleRes), SurfaceCallback {

    /**
     * Built lazily from originBm by acquireOriginTexture and released in releaseResources.
     */
    protected var originTexture: Texture? = null

    // 显示的纹理
    protected var lastDisplayTexture: Texture? = null

    /**
     * Assigning a job cancels the previous one, so only the most recent render can still run;
     * assigning null only cancels.
     */
    private var renderJob: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }
    private var displayJob: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }

    // 主要用于生成缩放后的图像
    private var pipeline: ShowFilter2? = null

    // 第一次刷新surface时, 通知后续事件可以进行初始化
    var onSizeChanged: (() -> (Unit))? = null

    /**
     * A separate copy of the edit history's current bitmap taken at construction, so it stays
     * independent of that source; it is recycled in releaseResources.
     */
    protected var originBm: Bitmap =
        EditHistory.getInstance().currentBitmap.copy(Bitmap.Config.ARGB_8888, false)

    protected val fboAdapter by lazy { RenderContext() }
    // GL线程的消息处理器
    private val messageLooper = GlRenderThread()

    // surface的刷新控制
    protected var surfaceComp = SurfaceController(holder, messageLooper)
    // GL线程的协程分发器
    private val renderDispatcher = GlDispatcher(messageLooper)
    // GL线程的协程域
    protected val glScope = CoroutineScope(SupervisorJob() + renderDispatcher)

    // 渲染器
    open var displayer = DefaultRenderer(messageLooper).also { messageLooper.addHandler(it) }

    // 触摸及坐标管理
    open val layoutComponent: ViewTouchController by lazy { ViewTouchController(WeakReference(this@BaseImageSurfaceView)) }

    /**
     * Each change re-renders, picking the origin texture when true and the blank texture
     * otherwise.
     */
    var showOrigin = false
        set(value) {
            field = value
            scheduleRender()
        }
    var drawMagnifier: Boolean = false
        set(value) {
            field = value
            scheduleRender()
        }

    init {
        // Returns false for every message, so this handler handles none; it exists only so finish
        // can run releaseResources.
        messageLooper.addHandler(object : MessageHandler {
            override fun handle(msg: Message): Boolean {
                return false
            }
            override fun finish() {
                releaseResources()
            }
        })
        registerSurfaceCallback()
    }

    /**
     * 注册surface事件, 监听渲染前的参数初始化
     */
    private fun registerSurfaceCallback() {
        holder.addCallback(object : SurfaceHolder.Callback {
            // Makes onSizeChanged fire only on the first surfaceChanged, while layoutComponent
            // receives every size change.
            private var viewReady = false
            override fun surfaceCreated(holder: SurfaceHolder) {
            }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // 通知无效的layoutComponent, 让其自行计算
                layoutComponent.onSizeChanged(width, height)
                if (!viewReady) {
                    onSizeChanged?.invoke()
                    viewReady = true
                }
            }
            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        })
    }

    // 将纹理缩放到指定尺寸, 返回的纹理需要在外部释放
    private fun resampleTexture(texture: Texture, width: Int, height: Int): Texture {
        // On a size match it returns the input with an extra retain, so the caller can release the
        // result the same way in both cases.
        if (width == texture.width && height == texture.height) {
            return texture.retain()
        }
        // For example, a 1080x1920 texture requested at 540x960 is drawn into a new 540x960 target
        // by the shared ShowFilter2, which is created on first use.
        val temp = fboAdapter.obtainCompact(width, height)
        val filter = pipeline ?: ShowFilter2().also { pipeline = it }
        fboAdapter.bindTarget(temp)
        filter.resetBuffers()
        filter.draw(texture.id, null, null)
        fboAdapter.unbind()
        return temp
    }

    override fun onSurfaceUpdate() {
        // Redraws the last shown texture, or a blank one, then drops this call's reference;
        // displayTexture holds its own.
        glScope.launch {
            val bindTexture = acquireDisplayTexture()
            displayTexture(bindTexture)
            bindTexture.release()
        }
    }

    fun scheduleRender() {
        displayJob = null
        renderJob = glScope.launch {
            // Returns early if the job was cancelled before starting, for example when a newer
            // scheduleRender replaced it.
            if (!isActive) {
                return@launch
            }
            val bindTexture = if (showOrigin) {
                acquireOriginTexture()
            } else {
                getBlankTexture()
            }
            displayTexture(bindTexture)
            bindTexture.release()
        }
    }

    /**
     * 显示Texture到surface上
     */
    protected fun displayTexture(inputTex: Texture) {
        // 将原始纹理放置到指定位置, 来进行显示
        lastDisplayTexture?.release()
        // Releasing the old reference before retaining the new one works even when both are the
        // same texture, because the caller still holds a reference.
        lastDisplayTexture = inputTex.retain()

        val displayContext = DisplayContext(
            originTexture = inputTex,
            coords = layoutComponent.viewCoords,
            magnifierCoords = layoutComponent.magnifierCoords,
            cropCoords = layoutComponent.cropCoords,
            drawMagnifier = drawMagnifier,
            viewWidth = width,
            viewHeight = height
        )

        displayer.draw(displayContext)
    }

    open suspend fun captureBitmap(width: Int, height: Int): Bitmap {
        // Switches to the GL dispatcher so that texture access and pixel reads run on the render
        // thread.
        return withContext(glScope.coroutineContext) {
            val lastTexture = lastDisplayTexture?.retain() ?: getBlankTexture()
            val temp = resampleTexture(lastTexture, width, height)
            lastTexture.release()
            val result = temp.readPixels(false)
            temp.release()
            result
        }
    }

    /**
     * Invoked from the finish callback of the handler registered in init.
     */
    open fun releaseResources() {
        // 释放
        lastDisplayTexture?.release()
        originTexture?.release()
        pipeline?.release()
        fboAdapter.release()
        recycleBitmap(originBm)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The base handling runs, but its result is ignored; the touch controller decides whether
        // the event is consumed.
        super.onTouchEvent(event)
        return layoutComponent.onTouchEvent(event)
    }

    open fun acquireDisplayTexture(): Texture {
        return lastDisplayTexture?.retain() ?: getBlankTexture()
    }

    protected fun acquireOriginTexture(): Texture {
        return originTexture?.retain() ?: run {
            // On the first call it creates and caches the texture, then retains it once more for
            // the caller.
            Texture(originBm).also { originTexture = it }.retain()
        }
    }

    abstract fun getBlankTexture(): Texture

    /**
     * Stops the GL thread and cancels every coroutine in glScope.
     */
    fun destroy() {
        messageLooper.quit()
        glScope.cancel()
    }

}
