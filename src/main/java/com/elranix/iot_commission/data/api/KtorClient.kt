/*
 * Sends GET, POST, PUT and DELETE requests through one shared Ktor client on the Android engine,
 * and returns Result.Success with the raw response or Result.Error wrapping an IOException. Each
 * method runs on the IO dispatcher, builds an HttpStatement from a request builder, attaches any
 * session id as the JSESSIONID cookie, and executes it on the shared client. Any exception thrown
 * along the way goes to checkUnauthorized, which calls the constructor callback when the exception
 * message contains "401". POST can also hand a session id parsed from the set-cookie header back
 * to the caller.
 */
package com.elranix.iot_commission.data.api

import com.elranix.iot_commission.data.Result
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.cookie
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KtorClient(private val unauthorized_callback: () -> Unit) {
    companion object {
        const val TAG = "KTOR"
        /**
         * Used for both the connect and socket timeouts; the Android engine reads them as
         * milliseconds, so 5000 is five seconds.
         */
        const val TIME_OUT = 5000
    }

    private val _client = HttpClient(Android) {
        engine {
            connectTimeout = TIME_OUT
            socketTimeout = TIME_OUT
        }
        // @Serializable request bodies go out as JSON, and JSON responses decode into the models
        install(ContentNegotiation) {
            json()
        }
    }

    fun close() {
        // Closes the single client that every request method shares.
        _client.close()
    }

    private fun checkUnauthorized(message: String?) {
        // Only the exception text is checked, not a response status, so a null message never calls
        // the callback.
        if(message != null && message.contains("401")) {
            unauthorized_callback()
        }
    }

    suspend fun get(
        urlString: String,
        sessionId: String? = null,
        content_type: ContentType = ContentType.Application.Json
    ): Result<HttpResponse> {
        // Moves request execution off the caller's thread; each return@withContext supplies the
        // method's Result.
        return withContext(Dispatchers.IO){
            try {
                val statement = HttpStatement(HttpRequestBuilder().apply {
                    url(urlString)
                    method = HttpMethod.Get
                    // The cookie is added only when a session id is given, so a null id sends an
                    // anonymous request.
                    sessionId?.let { cookie("JSESSIONID", it) }

                    // For GET, content_type only sets the Accept header, because there is no body
                    // to describe.
                    headers { append(HttpHeaders.Accept, content_type.toString()) }
                }, _client)
                val response = statement.execute()

                return@withContext Result.Success(response)
            } catch (exception: Exception) {
                checkUnauthorized(exception.message)

                exception.printStackTrace()
                // Only the message survives; the original exception type is replaced by
                // IOException.
                return@withContext Result.Error(IOException(exception.message))
            }
        }
    }

    suspend fun post(
        urlString: String,
        body: Any,
        sessionId: String? = null,
        content_type: ContentType = ContentType.Application.Json,
        sessionIdCallback: ((String) -> Unit)? = null
    ): Result<HttpResponse> {
        return withContext(Dispatchers.IO){
            try {
                val statement = HttpStatement(HttpRequestBuilder().apply {
                    url(urlString)
                    method = HttpMethod.Post
                    // Serializable bodies go out as JSON; a String body goes out as content_type
                    contentType(if (body is String) content_type else ContentType.Application.Json)
                    setBody(body)
                    sessionId?.let { cookie("JSESSIONID", it) }

                    // The same content_type is used for Accept, so with a String body the request
                    // and the expected response share one type.
                    headers { append(HttpHeaders.Accept, content_type.toString()) }
                }, _client)
                val response = statement.execute()

                // takes the value of the first "name=value" pair of the set-cookie header
                if(sessionIdCallback != null && response.headers.contains("set-cookie")) {
                    // Example: "JSESSIONID=abc123; Path=/" splits on ";" to "JSESSIONID=abc123",
                    // then on "=" to "abc123". A first pair without "=" throws here, and the catch
                    // block turns it into Result.Error.
                    sessionIdCallback(response.headers["set-cookie"].toString().split(";")[0].split("=")[1])
                }

                return@withContext Result.Success(response)
            } catch (exception: Exception) {
                checkUnauthorized(exception.message)

                exception.printStackTrace()
                return@withContext Result.Error(IOException(exception.message))
            }
        }
    }

    suspend fun put(
        urlString: String,
        body: Any,
        sessionId: String? = null,
        content_type: ContentType = ContentType.Application.Json
    ): Result<HttpResponse> {
        return withContext(Dispatchers.IO){
            try {
                val statement = HttpStatement(HttpRequestBuilder().apply {
                    url(urlString)
                    method = HttpMethod.Put
                    // Serializable bodies go out as JSON; a String body is sent as it is
                    if (body !is String) contentType(ContentType.Application.Json)
                    setBody(body)
                    sessionId?.let { cookie("JSESSIONID", it) }

                    // Unlike POST, a String body gets no Content-Type here; content_type only
                    // affects Accept.
                    headers { append(HttpHeaders.Accept, content_type.toString()) }
                }, _client)

                return@withContext Result.Success(statement.execute())
            } catch (exception: Exception) {
                checkUnauthorized(exception.message)

                exception.printStackTrace()
                return@withContext Result.Error(IOException(exception.message))
            }
        }
    }

    suspend fun delete(
        urlString: String,
        sessionId: String? = null
    ): Result<HttpResponse> {
        // DELETE sends neither a body nor an Accept header, only the optional session cookie.
        return withContext(Dispatchers.IO) {
            try {
                val statement = HttpStatement(HttpRequestBuilder().apply {
                    url(urlString)
                    method = HttpMethod.Delete
                    sessionId?.let { cookie("JSESSIONID", it) }
                }, _client)

                return@withContext Result.Success(statement.execute())
            } catch (exception: Exception) {
                checkUnauthorized(exception.message)

                exception.printStackTrace()
                return@withContext Result.Error(IOException(exception.message))
            }
        }
    }
}
