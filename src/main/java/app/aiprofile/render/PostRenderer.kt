/*
 * Runs saved render states over every image of an AI task on one background thread that owns an
 * EGL context, and saves the outputs to the task's result folder. submitRender queues one render
 * message per source file, then one result message. The looper handles messages in order, so the
 * callback runs only after every image of that submission is processed. Each render detects faces
 * on a scaled copy and applies every RenderState in list order through RenderPipeline. It then
 * reads the pixels back and writes the file through a temporary path.
 */
package app.aiprofile.render

import android.opengl.EGLSurface
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import app.blur.FaceDetector2
import app.gl6.EglCore
import app.gl6.GlUtil
import app.gl4.Texture
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.aiprofile.renderstate.RenderState
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.util.BitmapUtil
import org.opencv.android.OpenCVLoader
import app.util6.FileUtils
import java.io.File

class PostRenderer {
    private val renderThread = HandlerThread("Post Renderer").also { it.start() }
    private val handler = RenderHandler(renderThread, ::handleMessage)
    private val resultsById = mutableMapOf<Long, MutableList<String>>()
    /**
     * Created on first use inside processRenderTask or processResultTask, both of which run on the
     * render thread.
     */
    private val renderer by lazy(LazyThreadSafetyMode.NONE) { createRenderer() }

    /**
     * Collapses a doubled extension: photo.jpg.jpg becomes photo.jpg, and other names pass
     * through.
     */
    private fun normalizeJpgName(name: String) = name.replace(".jpg.jpg", ".jpg")

    private fun tempPathOf(path: String) = "$path.tmp"

    /**
     * Merges the detect types of all states without duplicates, keeping first-seen order: [1, 2]
     * and [2, 3] give [1, 2, 3].
     */
    private fun collectDetectTypes(renderParams: List<RenderState>): MutableList<Int> {
        val types = mutableListOf<Int>()
        renderParams.forEach { param ->
            param.getDetectType().forEach { type ->
                val value = type.toInt()
                if (value !in types) types.add(value)
            }
        }
        return types
    }

    private fun createRenderer(): RenderPipeline {
        return RenderPipeline()
    }

    private fun handleMessage(msg: Message) {
        when (msg.what) {
            WHAT_RENDER -> processRenderTask(msg.obj as RenderTask)
            WHAT_RESULT -> processResultTask(msg.obj as ResultTask)
        }
    }

    private fun addResultPath(taskId: Long, path: String) {
        val list = resultsById[taskId] ?: mutableListOf()
        list.add(path)
        resultsById[taskId] = list
    }

    private fun processRenderTask(task: RenderTask) {
        val destFolder = AiTaskStore.getResPath(task.id)
        val destPath = File(destFolder, normalizeJpgName(File(task.path).name))
        // An existing output means this image was already rendered, so it is skipped and not added
        // to the results again.
        if (destPath.exists()) return
        val bitmap = BitmapUtil.loadBitmap(task.path) ?: return
        val texture = Texture(bitmap)
        val renderParams = task.renderParams
        // Faces are detected on the scaled bitmap, while rendering uses the full-size texture.
        val scaledBitmap = EditHistory.getInstance().scaleBitmap(bitmap)
        val detectTypes = collectDetectTypes(renderParams)
        val detectOptions = FaceDetector2.DetectOptions(2, detectTypes)
        val faceInfoList = FaceDetector2.detectFacesWithPlugins(scaledBitmap, detectOptions, true)

        renderer.setFaceInfos(faceInfoList as List<FaceInfoBean>)
        // The GL context comes from the WHAT_INIT message, which RenderHandler queues in its
        // constructor ahead of any render message.
        renderer.core = handler.glCore
        BitmapUtil.recycle(bitmap)
        OpenCVLoader.initDebug()
        var working = texture
        for (param in renderParams) {
            val name = param.javaClass.simpleName
            renderer.fboAdapter.logPool("========== before $name =============")
            // Each state's output becomes the next state's input, and the previous texture is
            // released right after.
            val next = renderer.render(working, param, working.width, working.height)
            renderer.fboAdapter.logPool("========== after  $name =============")
            working.release()
            working = next
        }
        renderer.releaseRenderers()
        val rendered = GlUtil.readTextureBitmap(working.id, 0, 0, working.width, working.height)
        working.release()
        // The final name, which the existence check looks for, appears only once the .tmp file is
        // complete and moved. If saving fails, the source image is copied instead, so the image
        // still gets an output.
        val destPathTemp = tempPathOf(destPath.absolutePath)
        val saved = BitmapUtil.saveBitmap(rendered, destPathTemp)
        if (!saved) {
            FileUtils.copyFile(task.path, destPathTemp)
        }
        FileUtils.move(destPathTemp, destPath.absolutePath)
        addResultPath(task.id, destPath.absolutePath)
        rendered.recycle()
    }

    private fun processResultTask(task: ResultTask) {
        val results = mutableListOf<String>()
        val resPath = AiTaskStore.getResPath(task.taskId)
        val files = File(resPath).listFiles()
        files?.forEach { results.add(it.absolutePath) }
        // The callback runs on the render thread and receives every file in the result folder,
        // including files from earlier submissions.
        task.callback(results)
        renderer.clearCache()
    }

    fun submitRender(
        taskId: Long,
        renderParams: MutableList<RenderState>,
        callback: (List<String>?) -> Unit
    ) {
        val orgPath = AiTaskStore.getOnlineResPath(taskId)
        val files = File(orgPath).listFiles()
        // listFiles returns null when the folder is missing or is not a directory; the callback
        // then runs at once on the caller's thread.
        if (files == null) {
            callback(null)
            return
        }
        files.forEach {
            val msg = handler.obtainMessage(WHAT_RENDER)
            msg.obj = RenderTask(taskId, it.absolutePath, renderParams)
            handler.sendMessage(msg)
        }
        val msg = handler.obtainMessage(WHAT_RESULT)
        msg.obj = ResultTask(taskId, callback)
        handler.sendMessage(msg)
    }

    private class ResultTask(val taskId: Long, val callback: (List<String>?) -> Unit)

    private data class RenderTask(val id: Long, val path: String, val renderParams: List<RenderState>)

    private class RenderHandler(
        thread: HandlerThread,
        private val handler: (Message) -> Unit
    ) : Handler(thread.looper) {
        /**
         * Set by initGl on the render thread; reading them before WHAT_INIT is handled would
         * throw.
         */
        lateinit var glCore: EglCore
        lateinit var offscreenSurface: EGLSurface
        lateinit var curSurface: EGLSurface

        init {
            sendMessage(obtainMessage(WHAT_INIT))
        }

        private fun initGl() {
            glCore = EglCore(null, 1)
            // A 2x2 offscreen surface lets the context be made current without a window.
            offscreenSurface = glCore.createOffscreenSurface(2, 2)
            curSurface = offscreenSurface
            glCore.makeCurrent(curSurface)
        }

        private fun destroyGl() {
            glCore.releaseSurface(offscreenSurface)
            glCore.release()
            looper.quitSafely()
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WHAT_INIT -> initGl()
                WHAT_DEINIT -> destroyGl()
                else -> handler(msg)
            }
            super.handleMessage(msg)
        }
    }

    companion object {
        private const val WHAT_INIT = 1
        private const val WHAT_DEINIT = 2
        private const val WHAT_RENDER = 3
        private const val WHAT_RESULT = 4
        private val INSTANCE by lazy { PostRenderer() }
        fun getInstance() = INSTANCE
    }
}
