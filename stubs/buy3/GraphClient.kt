// Stand-in for Shopify's Android client (com.shopify.buy3 GraphClient and its calls): requests go to the in-memory StandInShop, answers come back on a background thread.
package com.shopify.buy3

import android.os.Handler
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The Storefront client of one shop; every call runs on its own background thread, one at a time. */
class GraphClient(shopDomain: String, private val accessToken: String) {
    private val shop = StandInShop(shopDomain)
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "buy3-graph").apply { isDaemon = true } }

    fun mutateGraph(query: Storefront.MutationQuery) = GraphCall { shop.answer(query) }

    fun queryGraph(query: Storefront.QueryRootQuery) = GraphCall { shop.answer(query) }

    inner class GraphCall<T> internal constructor(private val request: () -> T) {
        fun enqueue(callback: (GraphCallResult<T>) -> Unit) = enqueue(null, null, callback)

        /** Answers through callback, on callbackHandler when given; retryHandler may send the request again first. */
        fun enqueue(callbackHandler: Handler?, retryHandler: RetryHandler<T>?, callback: (GraphCallResult<T>) -> Unit) {
            executor.execute { attempt(1, callbackHandler, retryHandler, callback) }
        }

        private fun attempt(n: Int, handler: Handler?, retry: RetryHandler<T>?, callback: (GraphCallResult<T>) -> Unit) {
            val result = try {
                // The Storefront refuses a request that carries no access token.
                if (accessToken.isBlank()) throw GraphError.HttpError(401, "Unauthorized")
                GraphCallResult.Success(GraphResponse(request()))
            } catch (e: GraphError) {
                GraphCallResult.Failure(e)
            } catch (e: Exception) {
                GraphCallResult.Failure(GraphError.Unknown(e.message, e))
            }
            if (retry != null && retry.shouldRetry(result, n)) {
                executor.schedule({ attempt(n + 1, handler, retry, callback) }, retry.delayMillis, TimeUnit.MILLISECONDS)
            } else if (handler != null) {
                handler.post { callback(result) }
            } else {
                callback(result)
            }
        }
    }
}

class GraphResponse<T>(val data: T?)

sealed class GraphCallResult<out T> {
    class Success<T>(val response: GraphResponse<T>) : GraphCallResult<T>()
    class Failure(val error: GraphError) : GraphCallResult<Nothing>()
}

sealed class GraphError(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /** The answer could not be read. */
    class ParseError(message: String?, cause: Throwable?) : GraphError(message, cause)
    /** The shop could not be reached. */
    class NetworkError(message: String?, cause: Throwable?) : GraphError(message, cause)
    class HttpError(val code: Int, message: String) : GraphError("HTTP $code $message")
    class CallCanceledError : GraphError("Call canceled")
    class Unknown(message: String?, cause: Throwable?) : GraphError(message, cause)
}

/** Sends a call again after delayMillis while its rule holds, up to maxAttempts tries in all. */
class RetryHandler<T> private constructor(val delayMillis: Long, private val builder: Builder<T>) {
    internal fun shouldRetry(result: GraphCallResult<T>, attempt: Int) = attempt < builder.attempts && builder.condition(result)

    class Builder<T> {
        internal var attempts = 1
        internal var condition: (GraphCallResult<T>) -> Boolean = { false }

        fun maxAttempts(count: Int) = apply { attempts = count }

        fun retryWhen(condition: (GraphCallResult<T>) -> Boolean) = apply { this.condition = condition }
    }

    companion object {
        fun <T> build(delay: Long, timeUnit: TimeUnit, configure: Builder<T>.() -> Unit) =
            RetryHandler(timeUnit.toMillis(delay), Builder<T>().apply(configure))
    }
}
