package com.welnolix.perfectme.ai.board

import android.app.Activity
import android.content.Context
import app.talletor.FlagApi
import app.talletor.isFlagOpen
import app.util7.AppContextHolder
import com.prilaren.serviceapi.bean.response.BoardContentBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.findLocaleLang
import com.welnolix.perfectme.R
import com.welnolix.perfectme.dialog.ConfirmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks the cloud server whether an AI function is open before it is used. Each function (key
 * "talletor", "cydelin", "ai_profile", or "selreren"/"pic_enhance") has its own switch flag and
 * its own notice board; while the function is closed the board is shown in the user's language.
 */
object AiBoardChecker {

    /**
     * True when the function is open, or when the flag could not be read. Otherwise shows the
     * function's notice board and returns false.
     */
    suspend fun check(context: Context, key: String): Boolean {
        // Any key other than the three named here, "pic_enhance" and unknown keys included, falls
        // to the selreren flag.
        val flag = when (key) {
            "talletor" -> FlagApi.fetchTalleTorFlag()
            "cydelin" -> FlagApi.fetchCydeLinFlag()
            "ai_profile" -> FlagApi.fetchAiProfileFlag()
            else -> FlagApi.fetchSelreRenFlag()
        }
        if (flag.isFlagOpen()) {
            return true
        }
        // The board source follows the same key mapping as the flag above.
        val boards = when (key) {
            "talletor" -> FlagApi.fetchBoardContentsBatch()
            "cydelin" -> FlagApi.fetchBoardContentsIndexed()
            "ai_profile" -> FlagApi.fetchBoardContentsByKey()
            else -> FlagApi.fetchBoardContents()
        }
        showBoard(context, boards)
        return false
    }

    /** check for Java callers: the answer is delivered on the main thread. */
    fun check(context: Context, key: String, callback: (Boolean) -> Unit) {
        // Every call starts its own scope on the main dispatcher, so the callback always runs on
        // the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            callback(check(context, key))
        }
    }

    /** Runs the check ahead of use, so a closed function shows its board early. */
    suspend fun preload(context: Context, key: String) {
        // The result is discarded. Only the side effect of showing the board matters here.
        check(context, key)
    }

    /** The board shown when the server has none for the user's language. */
    fun fallbackBean(): BoardContentBean = BoardContentBean(
        title = "",
        content = listOf(AppContextHolder.appContext.getString(R.string.server_busy)),
        btnText = AppContextHolder.appContext.getString(R.string.ok)
    )

    @Suppress("UNCHECKED_CAST")
    private suspend fun showBoard(context: Context, result: ServerBean) {
        // The cast is unchecked. Null data, or no entry matching the user's language, gives the
        // fallback board.
        val board = (result.data as Map<String, BoardContentBean>?)?.findLocaleLang() ?: fallbackBean()
        // The immediate dispatcher runs the block without redispatching when the caller is already
        // on the main thread.
        withContext(Dispatchers.Main.immediate) {
            // A finishing or destroyed activity can't add the dialog's window, so the board is
            // skipped, but check still returns false.
            if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                return@withContext
            }
            ConfirmDialog(context, board.title, board.generateContent()) { }.show()
        }
    }
}
