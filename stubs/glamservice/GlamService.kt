// Stand-in for the glamservice device server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app's requests from its seed data (stubs/glamservice/seed.json) and what it was sent.
package glamservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class GlamService(seed: File = File("stubs/glamservice/seed.json")) {
    private val seed = Json.parseToJsonElement(seed.readText()).jsonObject
    private val sessions = HashMap<String, JsonObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/glamservice/") { exchange ->
            exchange.use {
                val path = it.requestURI.path.removePrefix("/glamservice")
                when {
                    path == "/login" && it.requestMethod == "POST" -> login(it)
                    path == "/login" && it.requestMethod == "DELETE" -> logout(it)
                    else -> answer(it, 404, "Not found")
                }
            }
        }
    }

    fun start(): GlamService = apply { server.start() }

    fun stop() = server.stop(0)

    private fun login(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().decodeToString().split('&').associate {
            val (key, value) = (it.split('=', limit = 2) + "")
            key to URLDecoder.decode(value, "UTF-8")
        }
        val user = seed["users"]!!.jsonArray.map { it.jsonObject }.find {
            it.text("userName") == form["username"] && md5(it.text("password")) == form["password"]
        } ?: return answer(exchange, 401, "Wrong username or password")
        val session = UUID.randomUUID().toString()
        synchronized(sessions) { sessions[session] = user }
        exchange.responseHeaders.add("Set-Cookie", "JSESSIONID=$session; Path=/glamservice; HttpOnly")
        answer(exchange, 200, "Login successful", buildJsonObject {
            for (key in listOf("userId", "userName", "firstName", "lastName")) put(key, user.text(key))
            put("token", session)
        })
    }

    private fun logout(exchange: HttpExchange) {
        val session = sessionOf(exchange) ?: return answer(exchange, 401, "Not logged in")
        synchronized(sessions) { sessions.remove(session) }
        answer(exchange, 200, "Logged out")
    }

    private fun sessionOf(exchange: HttpExchange): String? =
        exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .find { it.startsWith("JSESSIONID=") }?.removePrefix("JSESSIONID=")
            ?.takeIf { synchronized(sessions) { it in sessions } }

    /**
     * Every answer is sent with HTTP status 200 and carries rc (the outcome's status), rm (a message)
     * and src, and the result if there is one.
     */
    private fun answer(exchange: HttpExchange, rc: Int, rm: String, result: JsonElement? = null) {
        val body = buildJsonObject {
            put("rc", rc)
            put("rm", rm)
            put("src", "glamservice")
            if (result != null) put("result", result)
        }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
