/*
 * Forwards HTTP calls to a KtorClient, prefixing each path with baseUrl and sending the stored
 * session id. The id starts null and changes only when post hands updateSessionId to the client,
 * so requests made before such a post carry no id.
 */
package com.elranix.iot_commission.data.api

import com.elranix.iot_commission.data.Result

import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType

class ApiDataSource (
    base_url: String,
    unauthorized_callback: () -> Unit) {
    val baseUrl: String
    private val _client: KtorClient
    private var _sessionId: String? = null

    init {
        baseUrl = base_url
        _client = KtorClient(unauthorized_callback)
    }

    private fun updateSessionId(sessionId: String) {
        _sessionId = sessionId
    }

    suspend fun get(path: String): Result<HttpResponse> {
        return _client.get(baseUrl + path, _sessionId)
    }

    suspend fun put(path: String, body : Any? = ""): Result<HttpResponse> {
        // A null body is sent as an empty string, the same as the default.
        return _client.put(baseUrl + path, body ?: "", _sessionId)
    }

    suspend fun post(path: String, body: Any? = "", content_type: ContentType = ContentType.Application.Json): Result<HttpResponse> {
        return _client.post(baseUrl + path, body ?: "", _sessionId, content_type, ::updateSessionId)
    }

    suspend fun delete(path: String): Result<HttpResponse> {
        return _client.delete(baseUrl + path, _sessionId)
    }
}
