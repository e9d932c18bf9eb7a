/*
 * Turns OkHttp's callback-based GET calls into suspend functions, one for each remote flag or
 * board payload. Each public fetch builds a request, suspends with suspendCoroutine, and enqueues
 * the call through HttpClient with its own callback. The callback either turns the IOException
 * into an error bean or parses the body with a Jackson type reference. It then hands the resulting
 * ServerBean to a resumer, which resumes the suspended caller. A failure reported through
 * onFailure therefore reaches the caller as a ServerBean, not an exception. Each fetch creates its
 * own request, callback and resumer, so calls share no state.
 */
package app.talletor

import app.api.BaseRequest
import app.fusion.BoardConfigRequest
import app.fusion.PlainApiRequest
import app.storage.HttpClient
import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.AiProfileFlagBean
import com.prilaren.serviceapi.bean.response.BoardContentBean
import com.prilaren.serviceapi.bean.response.SelreRenFlagBean
import com.prilaren.serviceapi.bean.response.ServerBean
import com.prilaren.serviceapi.bean.response.TalleTorFlagBean
import com.prilaren.serviceapi.bean.response.CydeLinFlagBean
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The class is abstract and every member sits in the companion object, so callers use
 * FlagApi.fetchX() without making an instance.
 */
abstract class FlagApi {

    companion object {

        /**
         * Suspends until the enqueued call finishes, then returns either the parsed
         * SelreRenFlagBean response or the request's error bean.
         */
        suspend fun fetchSelreRenFlag(): ServerBean {
            val request: BaseRequest = PlainApiRequest()
            // suspendCoroutine passes the continuation into the lambda, and the coroutine stays
            // suspended after the lambda returns until something resumes it; it must be resumed
            // exactly once, because a second resume throws IllegalStateException.
            return suspendCoroutine {
                // The resumer wraps the continuation as a plain function, so the callback deals
                // only with ServerBean values and never with coroutine types.
                val resumer = SelreRenResumer(it)
                val callback = SelreRenCallback(resumer, request)
                // Every fetch here passes null to toOkHttpRequest; the result reaches the caller
                // only through the callback, which ends the suspension.
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        /**
         * Every resumer in this file has the same body: it resumes its continuation with whatever
         * bean it receives.
         */
        private class SelreRenResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        /**
         * On each path, failure or response, the callback calls the resumer exactly once, which
         * keeps the single-resume rule of suspendCoroutine.
         */
        private class SelreRenCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            /**
             * An anonymous-style TypeReference subclass keeps the generic type at runtime, so
             * Jackson can decode into SelreRenFlagBean despite type erasure.
             */
            private class SelreRenFlagTypeRef : TypeReference<SelreRenFlagBean>()

            /**
             * The IOException is converted by the request into an error bean, so the caller
             * resumes normally and checks the bean rather than catching an exception.
             */
            override fun onFailure(call: Call, e: IOException) = resumer.invoke(request.toErrorBean(e))

            /**
             * use closes the response once parsing ends, even if parsing throws, so the body and
             * connection are released.
             */
            override fun onResponse(call: Call, response: Response) = response.use {
                /**
                 * The request's responseKind goes to the parser along with the type reference; the
                 * parsed bean goes straight to the caller whatever its success state.
                 */
                val serverBean = BaseRequest.parseResponse(it, SelreRenFlagTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }

        /**
         * Follows the same flow as fetchSelreRenFlag, but decodes the body as a map from string
         * keys to BoardContentBean.
         */
        suspend fun fetchBoardContents(): ServerBean {
            // The four board fetches differ only in the number passed to BoardConfigRequest; all
            // four decode the same map type.
            val request: BaseRequest = BoardConfigRequest(1)
            return suspendCoroutine {
                val resumer = BoardContentResumer(it)
                val callback = BoardContentCallback(resumer, request)
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        private class BoardContentResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        private class BoardContentCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            /**
             * The type reference carries both map type arguments, so each value becomes a
             * BoardContentBean rather than a generic nested map.
             */
            private class BoardContentTypeRef : TypeReference<Map<String, BoardContentBean>>()

            override fun onFailure(call: Call, e: IOException) = resumer.invoke(request.toErrorBean(e))

            override fun onResponse(call: Call, response: Response) = response.use {
                val serverBean = BaseRequest.parseResponse(it, BoardContentTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }

        /**
         * Same structure as fetchSelreRenFlag, but the payload is decoded as AiProfileFlagBean.
         */
        suspend fun fetchAiProfileFlag(): ServerBean {
            // Like the SelreRen, TalleTor and CydeLin fetches, this one builds a fresh
            // PlainApiRequest; only the type reference decides which flag bean is produced.
            val request: BaseRequest = PlainApiRequest()
            return suspendCoroutine {
                val resumer = AiProfileResumer(it)
                val callback = AiProfileCallback(resumer, request)
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        private class AiProfileResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        private class AiProfileCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            private class AiProfileFlagTypeRef : TypeReference<AiProfileFlagBean>()

            override fun onFailure(call: Call, e: IOException) =
                resumer.invoke(request.toErrorBean(e))

            override fun onResponse(call: Call, response: Response) = response.use {
                /**
                 * The body is decoded into AiProfileFlagBean; the response is still closed by use
                 * before the caller resumes with the bean.
                 */
                val serverBean = BaseRequest.parseResponse(it, AiProfileFlagTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }

        suspend fun fetchBoardContentsByKey(): ServerBean {
            // This board fetch passes its own number to BoardConfigRequest; the rest of the flow
            // matches fetchBoardContents.
            val request: BaseRequest = BoardConfigRequest(5)
            return suspendCoroutine {
                val resumer = BoardMapResumer(it)
                val callback = BoardMapCallback(resumer, request)
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        private class BoardMapResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        private class BoardMapCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            /**
             * The type argument is the same as the other board references; only the class name is
             * separate.
             */
            private class BoardMapTypeRef : TypeReference<Map<String, BoardContentBean>>()

            override fun onFailure(call: Call, e: IOException) = resumer.invoke(request.toErrorBean(e))

            override fun onResponse(call: Call, response: Response) = response.use {
                val serverBean = BaseRequest.parseResponse(it, BoardMapTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }

        /**
         * Decodes the flag as TalleTorFlagBean; failures still come back as an error bean.
         */
        suspend fun fetchTalleTorFlag(): ServerBean {
            // A new request object is made on every call, so concurrent fetches never share
            // request state.
            val request: BaseRequest = PlainApiRequest()
            return suspendCoroutine {
                val resumer = TalleTorResumer(it)
                val callback = TalleTorCallback(resumer, request)
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        private class TalleTorResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        /**
         * Failure and success paths both end in one resumer call, as in every other callback here.
         */
        private class TalleTorCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            private class TalleTorFlagTypeRef : TypeReference<TalleTorFlagBean>()

            override fun onFailure(call: Call, e: IOException) =
                resumer.invoke(request.toErrorBean(e))

            override fun onResponse(call: Call, response: Response) = response.use {
                val serverBean = BaseRequest.parseResponse(it, TalleTorFlagTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }

        suspend fun fetchBoardContentsBatch(): ServerBean {
            // The only difference from the other board fetches is the number passed to
            // BoardConfigRequest.
            val request: BaseRequest = BoardConfigRequest(3)
            return suspendCoroutine {
                val resumer = BoardMapKeyResumer(it)
                val callback = BoardMapKeyCallback(resumer, request)
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        private class BoardMapKeyResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        private class BoardMapKeyCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            private class BoardMapKeyTypeRef : TypeReference<Map<String, BoardContentBean>>()

            override fun onFailure(call: Call, e: IOException) =
                resumer.invoke(request.toErrorBean(e))

            /**
             * The response is closed by use after parsing, and only then does the caller resume.
             */
            override fun onResponse(call: Call, response: Response) = response.use {
                val serverBean = BaseRequest.parseResponse(it, BoardMapKeyTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }

        /**
         * Decodes the flag as CydeLinFlagBean; failures still come back as an error bean.
         */
        suspend fun fetchCydeLinFlag(): ServerBean {
            // The flag request is built just like the other flag fetches; CydeLinFlagTypeRef alone
            // selects the payload bean.
            val request: BaseRequest = PlainApiRequest()
            return suspendCoroutine {
                val resumer = CydeLinResumer(it)
                val callback = CydeLinCallback(resumer, request)
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        private class CydeLinResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        private class CydeLinCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            /**
             * The type reference is made again for each response rather than cached; it holds no
             * state.
             */
            private class CydeLinFlagTypeRef : TypeReference<CydeLinFlagBean>()

            override fun onFailure(call: Call, e: IOException) =
                resumer.invoke(request.toErrorBean(e))

            override fun onResponse(call: Call, response: Response) = response.use {
                val serverBean = BaseRequest.parseResponse(it, CydeLinFlagTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }

        suspend fun fetchBoardContentsIndexed(): ServerBean {
            // This is the last board variant; it shares the map decoding and error handling of the
            // other three.
            val request: BaseRequest = BoardConfigRequest(8)
            return suspendCoroutine {
                val resumer = BoardMapIndexedResumer(it)
                val callback = BoardMapIndexedCallback(resumer, request)
                HttpClient.enqueueGet(request.toOkHttpRequest(null), callback)
            }
        }

        private class BoardMapIndexedResumer(
            private val continuation: Continuation<ServerBean>
        ) : Function1<ServerBean, Unit> {
            override fun invoke(bean: ServerBean) =
                continuation.resume(bean)
        }

        private class BoardMapIndexedCallback(
            private val resumer: Function1<ServerBean, Unit>,
            private val request: BaseRequest
        ) : Callback {

            private class BoardMapIndexedTypeRef : TypeReference<Map<String, BoardContentBean>>()

            override fun onFailure(call: Call, e: IOException) =
                resumer.invoke(request.toErrorBean(e))

            override fun onResponse(call: Call, response: Response) = response.use {
                /**
                 * The parse result goes straight to the resumer, so any error bean from
                 * parseResponse reaches the caller unchanged.
                 */
                val serverBean = BaseRequest.parseResponse(it, BoardMapIndexedTypeRef(), request.responseKind)
                resumer.invoke(serverBean)
            }
        }
    }
}
