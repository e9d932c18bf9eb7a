/*
 * Turns an action string, with an optional type, target id and skin name, into a function that
 * opens a screen or enters editing for an Activity. resolveAction holds the whole mapping.
 * hasAction only tests whether it yields a function, and performAction invokes that function at
 * once. Before entering editing, the media type and skin state are set. When a skin name is given,
 * a loading dialog is shown first while a skin directory is prepared on a worker thread.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import camera.control.CameraLauncher
import com.welnolix.perfectme.activity.FuncDetailActivity
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity
import com.welnolix.perfectme.activity.pro.ProActivity
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.theme.ThemeActivity
import app.media2.SkinFiles
import app.tracking.FeatureTracker
import app.util6.ThreadUtil

object ActionRouter {

    @JvmStatic
    fun hasActionNoExtra(type: String?, action: String?, targetJumpId: String?): Boolean {
        return hasAction(type, action, targetJumpId, null)
    }

    /**
     * 判断是否存在对应的跳转动作。
     */
    @JvmStatic
    fun hasAction(
            type: String? = null,
            action: String? = null,
            targetJumpId: String? = null,
            restoreSkinName: String? = null
    ): Boolean {
        // restoreSkinName only chooses between two non-null results, so it never changes this
        // answer.
        return resolveAction(type, action, targetJumpId, restoreSkinName) != null
    }

    /**
     * 执行简单的跳转，无换肤处理。
     */
    @JvmStatic
    fun performSimpleAction(activity: Activity, type: String?, action: String?, targetJumpId: String?) {
        performAction(activity, type, action, targetJumpId, null)
    }

    /**
     * 执行跳转逻辑。
     */
    @JvmStatic
    fun performAction(
            activity: Activity,
            type: String? = null,
            action: String? = null,
            targetJumpId: String? = null,
            restoreSkinName: String? = null) {
        resolveAction(type, action, targetJumpId, restoreSkinName)?.invoke(activity)
    }

    /**
     * 解析对应的跳转动作。
     */
    fun resolveAction(
            type: String? = null,
            action: String?,
            targetJumpId: String?,
            restoreSkinName: String?
    ): ((Activity) -> Unit)? = when {
        // Branches are tried in order and the first match wins. Action AI_BODY with type Camera
        // opens the body screen, not the camera. Pro, when the user is already pro, falls through
        // to the later checks.
        TextUtils.equals(action, "Pro") && !ProManager.isPro() -> ::openPro
        TextUtils.equals(action, "Theme") -> { a -> openTheme(a, targetJumpId) }
        TextUtils.equals(action, "FuncPage") -> { a -> openFuncDetail(targetJumpId, a) }
        TextUtils.equals(action, "AI_PROFILE") -> ::openAiProfile
        TextUtils.equals(action, "AI_TOON") -> { a -> openAiToon(action, a) }
        TextUtils.equals(action, "AI_BODY") -> ::openAiBody
        TextUtils.equals(action, "AI_SELFIE") -> ::openAiSelfie
        TextUtils.equals(action, "AI_HAIR") -> ::openAiHair
        TextUtils.equals(action, "AI_CLOTHES") -> ::openAiClothes
        TextUtils.equals(action, "AI_STUDIO") -> ::openAiStudio
        TextUtils.equals(action, "Camera") || TextUtils.equals(type, "Camera") ->
            { a -> openPageAction(action, targetJumpId, a) }
        // Any action that has a tool id in EditHistory enters editing. A non-empty skin name goes
        // through the loading dialog and applies that skin. Otherwise editing starts at once with
        // the skin cleared.
        EditHistory.getInstance().getToolId(action) != null -> when {
            !TextUtils.isEmpty(restoreSkinName) -> { a ->
                openCompose(restoreSkinName, type, action, targetJumpId, a)
            }
            else -> { a -> openPlainAction(type, action, targetJumpId, a) }
        }
        else -> null
    }

    private fun openPlainAction(type: String?, action: String?, targetJumpId: String?, a: Activity) =
            trackEnter(type, action, targetJumpId, null)

    private fun openCompose(restoreSkinName: String?, type: String?, action: String?, targetJumpId: String?, a: Activity) =
            showLoadingThen(a, restoreSkinName!!) {
                Unit.also { trackEnter(type, action, targetJumpId, restoreSkinName) }
            }

    private fun openPageAction(action: String?, targetJumpId: String?, a: Activity) =
            CameraLauncher.open(a, action, targetJumpId)

    private fun openAiProfile(a: Activity) =
            AiFuncActivity.launch(a, "ai_profile")

    private fun openAiToon(action: String?, a: Activity) {
        FeatureTracker.getInstance().trackClick(action)
        AiFuncActivity.launch(a, "ai_toon")
    }

    private fun openAiBody(a: Activity) =
            AiFuncActivity.launch(a, "ai_body")

    private fun openAiSelfie(a: Activity) =
            AiFuncActivity.launch(a, "ai_selfie")

    private fun openAiHair(a: Activity) =
            AiFuncActivity.launch(a, "ai_hair")

    private fun openAiClothes(a: Activity) =
            AiFuncActivity.launch(a, "ai_clothes")

    /**
     * Unlike the other AI entries, no feature name is passed.
     */
    private fun openAiStudio(a: Activity) =
            AiFuncActivity.launch(a)

    /**
     * Both this and openAiToon record a tracking event before starting the screen.
     */
    private fun openFuncDetail(targetJumpId: String?, a: Activity) {
        FeatureTracker.getInstance().trackDone()
        FuncDetailActivity.start(a, targetJumpId)
    }

    private fun openTheme(a: Activity, targetJumpId: String?) =
            ThemeActivity.start(a, targetJumpId)

    private fun openPro(a: Activity) = openProActivity(a)

    /**
     * 公用部分：根据是否有换肤名称决定是否弹加载框。
     */
    private fun showLoadingThen(
            a: Context,
            restoreSkinName: String,
            block: () -> Unit
    ) {
        // An empty name runs the block at once on the calling thread. Otherwise the dialog stays
        // up while the skin directory is prepared off the main thread. It is dismissed on the main
        // thread before the block runs.
        if (TextUtils.isEmpty(restoreSkinName)) {
            block.invoke()
            return
        }
        val loadingDialog = LoadingDialog(a)
        loadingDialog.show()
        ThreadUtil.runOnWorker {
            SkinFiles.prepareSkinDirectory()
            ThreadUtil.runOnMain {
                loadingDialog.dismiss()
                block.invoke()
            }
        }
    }

    /**
     * 进入编辑前的通用状态设置，并进入编辑。
     */
    private fun trackEnter(
            type: String?,
            action: String?,
            targetJumpId: String?,
            restoreSkinName: String?
    ) {
        // Image and Video select the matching media-only mode. Any other type, including null,
        // resets the media filter.
        if (TextUtils.equals(type, "Image")) {
            EnterEditManager.getInstance().setMediaImageOnly()
        } else if (TextUtils.equals(type, "Video")) {
            EnterEditManager.getInstance().setMediaVideoOnly()
        } else {
            EnterEditManager.getInstance().resetMediaFilter()
        }
        // All skin and name state is set before enterEditByName is called. A null or empty name
        // clears the skin, and setFuncName still receives that null or empty value.
        if (TextUtils.isEmpty(restoreSkinName)) {
            SkinFiles.clearSkin()
        } else {
            SkinFiles.applySkin(restoreSkinName)
        }
        EnterEditManager.getInstance().setFuncName(restoreSkinName)
        EnterEditManager.getInstance().enterEditByName(action, targetJumpId)
    }

    private fun openProActivity(activity: Activity) {
        // The extra is added only when the caller is MainActivity.
        ProActivity.open(activity, "display", 4) { intent ->
            if (activity is MainActivity) {
                intent.putExtra("enterLogs2", arrayOf("首页banner_VIP"))
            }
        }
    }
}
