/*
 * A singleton front for the app's cloud requests: each public method checks its input where
 * needed, builds a fresh request object and hands it the caller's callback, so results arrive only
 * through that callback. Requests that need a server timestamp or an upload address first go
 * through fetchServerTime or fetchUploadUrl, then continue inside that helper's completion
 * callback. Short-lived values are kept in the two time fields and, per appId, in ServerDataCache.
 * resetCache and clearTask drop them so the next call fetches them again.
 */
package api

import androidx.core.util.Consumer
import app.api.TimeRequest
import app.api.TokenRequest
import app.api.UploadDomainRequest
import app.api.UploadImageRequest
import app.config.ServerDataCache
import app.config.TraceConfig
import app.fusion.ExperienceQualificationApi
import app.fusion.FusionSubmitApi
import app.fusion.ProCardAddRequest
import app.fusion.ProCardQueryRequest
import app.fusion.ProfileFusionCancelRequest
import app.fusion.ProfileFusionResultRequest
import app.fusion.ProfileFusionStageRequest
import app.fusion.ProfileStyleConfigRequest
import app.cydelin.CancelCydeLinRequest
import app.cydelin.QueryCardsRequest
import app.cydelin.SubmitCydeLinRequest
import app.cydelin.TaskResultRequest
import app.cydelin.CydeLinStage
import com.prilaren.serviceapi.bean.response.GPPurchaseFrontendInfo
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.SysTimeBean
import com.prilaren.serviceapi.bean.response.TokenBean
import com.prilaren.serviceapi.bean.response.UploadDomainBean
import selreren.api.CancelSelreRenApi
import selreren.api.CommitSelreRenApi
import selreren.api.QueryResultSelreRenApi
import selreren.api.QueryStageSelreRenApi
import java.io.File
import kotlin.math.abs

object CloudApi {

    /**
     * Last server timestamp and the local clock reading when it arrived; zero in both means
     * nothing is cached, so fetchServerTime calls the server.
     */
    private var serverTime: Long = 0
    private var serverTimeFetchedAt: Long = 0

    @JvmStatic
    fun requestStyleTask(
        image: String?,
        notifyOnFail: Boolean,
        style: String,
        skin: String,
        version: Int,
        gpId: String,
        callback: (Any?) -> Unit
    ) {
        // A null or empty image is answered at once with error bean -102, before any request is
        // built.
        if (image.isNullOrEmpty()) {
            callback(ServerBean.generateErrorBean(-102))
            return
        }
        val apijson = FusionSubmitApi()
        apijson.submit(image, notifyOnFail, style, skin, version, gpId, callback)
    }


    @JvmStatic
    fun queryPurchaseTask(
        purchaseInfo: GPPurchaseFrontendInfo,
        gpId: String,
        callback: (Any?) -> Unit
    ) {
        val addProCardRequest = ProCardAddRequest()
        addProCardRequest.addProCard(purchaseInfo, gpId, callback)
    }


    @JvmStatic
    fun cancelProfileFusionTask(
        taskId: String, fromPurchase: Boolean, gpId: String,
        callback: (Any?) -> Unit
    ) {
        val addProCardRequest = ProfileFusionCancelRequest()
        addProCardRequest.cancelProCard(taskId, fromPurchase, gpId, callback)
    }



    @JvmStatic
    fun cancelSelreRenTask(
        taskId: String, fromPurchase: Boolean,
        gpId: String, callback: (Any?) -> Unit
    ) {
        val cancelApi = CancelSelreRenApi()
        cancelApi.cancel(taskId, fromPurchase, gpId, callback)

    }

    @JvmStatic
    fun cancelCydeLinTask(
        taskId: String, fromPurchase: Boolean,
        gpId: String, callback: (Any?) -> Unit
    ) {

        val cancelCydeLinRequest = CancelCydeLinRequest()
        cancelCydeLinRequest.cancelTask(taskId, fromPurchase, gpId, callback)

    }


    /**
     * Zeroing both time fields makes the next fetchServerTime miss its cache; ServerDataCache,
     * which holds the per-appId tokens and upload addresses used here, is cleared too.
     */
    @JvmStatic
    fun resetCache() {
        serverTimeFetchedAt = 0L
        serverTime = serverTimeFetchedAt
        ServerDataCache.clear()
    }


    @JvmStatic
    fun queryProfileFusionStage(taskId: String, callback: (Any?) -> Unit) {
        val stageRequest = ProfileFusionStageRequest()
        stageRequest.fetchTaskState(taskId, callback)
    }


    @JvmStatic
    fun querySelreRenResult(taskId: String, callback: (Any?) -> Unit) {
        val resultApi: QueryResultSelreRenApi = QueryResultSelreRenApi()
        resultApi.queryResult(taskId, callback)
    }

    @JvmStatic
    fun querySelreRenStage(taskId: String, callback: (Any?) -> Unit) {
        val stageApi: QueryStageSelreRenApi = QueryStageSelreRenApi()
        stageApi.queryStage(taskId, callback)
    }

    @JvmStatic
    fun queryExperienceQualification(gpId: String, callback: (Any?) -> Unit) {
        val qualificationApi = ExperienceQualificationApi()
        qualificationApi.submit(gpId, callback)
    }

    @JvmStatic
    fun fetchProfileStyleConfig(callback: (Any?) -> Unit) {
        val configRequest: ProfileStyleConfigRequest = ProfileStyleConfigRequest()
        configRequest.fetchStyleConfig(callback)
    }


    /**
     * Uploads the local file at path: it checks that the file exists, gets an upload address
     * through fetchUploadUrl, then sends the file with UploadImageRequest using fileType and
     * hostSubDir. A null or empty path, or a missing file, ends early with error bean -102.
     */
    @JvmStatic
    fun downloadFile(
        appId: String,
        hostSubDir: String,
        path: String?,
        fileType: String,
        callback: (Any?) -> Unit
    ) {
        if (path.isNullOrEmpty()) {
            callback(ServerBean.generateErrorBean(-102))
            return
        }
        val file = File(path)
        if (!file.exists()) {
            callback(ServerBean.generateErrorBean(-102))
            return
        }

        // Runs when fetchUploadUrl has an address, synchronously if it came from cache; the
        // address must be non-null, since !! throws NullPointerException otherwise.
        val uploadUrl = Consumer<String?> { ready ->
            val apijson = UploadImageRequest(ready!!, fileType, hostSubDir)
            apijson.upload(path, callback)
        }
        fetchUploadUrl(appId, uploadUrl)

    }


    @JvmStatic
    fun downloadRawFile(
        appId: String,
        hostSubDir: String,
        path: String?,
        callback: (Any?) -> Unit
    ) {
        // Same upload with the file type fixed to "raw".
        downloadFile(appId, hostSubDir, path, "raw", callback)
    }

    @JvmStatic
    fun queryProfileFusionResult(taskId: String, callback: (Any?) -> Unit) {
        val resultRequest = ProfileFusionResultRequest()
        resultRequest.queryTaskResult(taskId, callback)
    }

    @JvmStatic
    fun queryCydeLinResult(
        taskId: String, uid: String,
        fromPurchase: Boolean, callback: (Any?) -> Unit
    ) {
        val apijson = TaskResultRequest()
        apijson.queryResult(taskId, uid, fromPurchase, callback)

    }


    @JvmStatic
    fun queryCydeLinStage(taskId: String, callback: (Any?) -> Unit) {
        val apijson = CydeLinStage()
        apijson.queryTaskState(taskId, callback)

    }

    /**
     * Overseas builds take findOtherUrl and every other environment takes findCnUrl; a null
     * response or a null chosen entry falls back to TraceConfig.getUploadUrl.
     */
    private fun pickUploadUrl(data: UploadDomainBean?): String? {
        val domain = when {
            data == null -> null
            TraceConfig.isOverseas() -> data.findOtherUrl()
            TraceConfig.isLocalServer() -> data.findCnUrl()
            TraceConfig.isTestEnvironment() -> data.findCnUrl()
            else -> data.findCnUrl()
        }
        return if (domain == null) {
            TraceConfig.getUploadUrl()
        } else {
            domain
        }
    }

    /**
     * Reuses the stored timestamp while it was fetched under 15 seconds ago, and abs also counts a
     * clock set back within that window as fresh. The value is not advanced by elapsed time:
     * fetched as 1,000,000 at local time T, a call at T+10 s still yields 1,000,000.
     */
    private fun fetchServerTime(flag: (Long) -> Unit) {
        val now = System.currentTimeMillis()
        if (abs(now - serverTimeFetchedAt) < 15_000L && serverTime > 0) {
            flag(serverTime)
            return
        }

        val apijson = TimeRequest()
        val loadTime = { response: ServerBean ->
            if (response.isSuc) {
                if (response.data != null) {
                    serverTimeFetchedAt = System.currentTimeMillis()
                    serverTime = (response.data as SysTimeBean).timestamp
                }
                flag(serverTime)
            } else {
                flag(System.currentTimeMillis())
            }
        }
        apijson.fetch(loadTime)
    }

    /**
     * A non-empty cached token is reused while now minus its saved time, both server time, is
     * under 1,800,000 ms: saved 1,000,000 and now 2,500,000 differ by 1,500,000, so it is reused.
     * Otherwise a new token is stored with now as its timestamp. A response without data yields
     * null and leaves the cache as it was.
     */
    private fun fetchToken(
        appId: String, now: Long,
        result: Consumer<String?>
    ) {
        val saved = ServerDataCache.getTokenTimestamp(appId)
        val token = ServerDataCache.getRequestToken(appId)
        if (!token.isNullOrEmpty() && (now - saved) < 1800_000L) {
            result.accept(token)
            return
        }
        val apijson = TokenRequest()
        apijson.requestToken(appId, now) { res: ServerBean ->
            val data = res.data as TokenBean?
            if (data != null) {
                ServerDataCache.setRequestToken(appId, data.token)
                ServerDataCache.setTokenTimestamp(appId, now)
                result.accept(data.token)
            } else {
                result.accept(null)
            }
        }
    }

    /**
     * Gets the server time first, then a token checked against that time.
     */
    fun fetchToken(appId: String, consume: Consumer<String?>) {
        fetchServerTime { time ->
            fetchToken(appId, time, consume)
        }
    }

    /**
     * A cached address is returned while its local-clock timestamp is under 30 minutes old, even
     * if that address is null. Otherwise whatever pickUploadUrl chooses, including its fallback
     * after a failed fetch, is stored with a fresh timestamp.
     */
    private fun fetchUploadUrl(appId: String, result: Consumer<String?>) {
        val saved = ServerDataCache.getAssetDomainTimestamp(appId)
        val cached = ServerDataCache.getAssetsDomain(appId)
        val now = System.currentTimeMillis()
        if (abs(now - saved) < 1800_000L) {
            result.accept(cached)
            return
        }
        val apijson = UploadDomainRequest()
        apijson.fetch { res: ServerBean ->
            val data = res.data as UploadDomainBean?
            val url = pickUploadUrl(data)
            ServerDataCache.setAssetsDomain(appId, url)
            ServerDataCache.setAssetDomainTimestamp(appId, System.currentTimeMillis())
            result.accept(url)
        }
    }

    private fun submitTimed(
        fromPurchase: Boolean,
        gpId: String,
        callback: (Any?) -> Unit,
        time: Long
    ) {
        val queryProCardRequest = ProCardQueryRequest()
        queryProCardRequest.queryProCards(time, fromPurchase, gpId, callback)
    }

    /**
     * The card query waits for fetchServerTime and receives its timestamp.
     */
    @JvmStatic
    fun queryTimeBased(gpId: String, fromPurchase: Boolean, callback: (Any?) -> Unit) {
        fetchServerTime { time ->
            submitTimed(fromPurchase, gpId, callback, time)
        }
    }

    /**
     * Setting the token to null and its timestamp to 0 makes the next fetchToken for this appId
     * request a new token.
     */
    fun clearTask(appId: String) {
        ServerDataCache.setTokenTimestamp(appId, 0L)
        ServerDataCache.setRequestToken(appId, null)

    }

    @JvmStatic
    fun queryCards(gpId: String, fromPurchase: Boolean, callback: (Any?) -> Unit) {
        fetchServerTime { time ->
            submitTimedGp(fromPurchase, gpId, callback, time)
        }
    }

    private fun submitTimedGp(
        fromPurchase: Boolean,
        gpId: String,
        callback: (Any?) -> Unit,
        time: Long
    ) {
        val querycard: QueryCardsRequest = QueryCardsRequest()
        querycard.queryCards(time, fromPurchase, gpId, callback)
    }

    @JvmStatic
    fun uploadImageWithSize(
        imageUrl: String, notifyOnFail: Boolean, size: Int, gpId: String,
        callback: (Any?) -> Unit
    ) {
        // An empty URL is answered with error bean -102, without any request.
        if (imageUrl.isEmpty()) {
            callback(ServerBean.generateErrorBean(-102))
            return
        }
        val uploadImageApi: SubmitCydeLinRequest = SubmitCydeLinRequest()
        uploadImageApi.submitImage(imageUrl, notifyOnFail, size, gpId, callback)
    }

    @JvmStatic
    fun uploadImageByUrl(
        imageUrl: String, fromPurchase: Boolean,
        gpId: String, callback: (Any?) -> Unit
    ) {
        if (imageUrl.isEmpty()) {
            callback(ServerBean.generateErrorBean(-102))
            return
        }
        val commitApi: CommitSelreRenApi = CommitSelreRenApi()
        commitApi.commitTask(imageUrl, fromPurchase, gpId, callback)
    }
}
