// Stand-in for the glamservice device server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app's requests from its seed data (stubs/glamservice/seed.json) and what it was sent.
package glamservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class GlamService(seed: File = File("stubs/glamservice/seed.json")) {
    private val seed = Json.parseToJsonElement(seed.readText()).jsonObject
    private val seedDir = seed.absoluteFile.parentFile
    private val sessions = HashMap<String, JsonObject>()
    /** Registered devices by euid: what they were registered with, their thresholds, acknowledged or not. */
    val devices = HashMap<String, JsonObject>()
    val thresholds = HashMap<String, JsonElement>()
    val credentials = HashMap<String, JsonObject>()
    val acknowledged = HashSet<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/glamservice/") { exchange ->
            exchange.use {
                val path = it.requestURI.path.removePrefix("/glamservice")
                when {
                    path == "/login" && it.requestMethod == "POST" -> login(it)
                    path == "/login" && it.requestMethod == "DELETE" -> logout(it)
                    sessionOf(it) == null -> answer(it, 401, "Session expired")
                    else -> device(it, path)
                }
            }
        }
    }

    fun start(): GlamService = apply { server.start() }

    fun stop() = server.stop(0)

    private fun login(exchange: HttpExchange) {
        // As servlet containers do, form fields are read only from a form-encoded body
        val isForm = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")
        val form = exchange.requestBody.readBytes().decodeToString().split('&').filter { isForm }.associate {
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

    private fun device(exchange: HttpExchange, path: String) {
        val parts = path.removePrefix("/iot/device/").split('/')
        val method = exchange.requestMethod
        when {
            parts == listOf("v2", "defaults") && method == "GET" -> {
                val query = exchange.requestURI.query.orEmpty().split('&').associate { (it.split('=', limit = 2) + "").let { (k, v) -> k to v } }
                answer(exchange, 200, "OK", JsonArray(seed["defaults"]!!.jsonArray.filter {
                    it.jsonObject.text("family") == query["family"] && it.jsonObject.text("pcb") == query["pcb"]
                }))
            }
            parts == listOf("v2") && method == "POST" -> register(exchange)
            parts.size == 3 && parts[0] == "v2" && method == "PUT" -> {
                val euid = parts[1]
                if (synchronized(devices) { euid !in devices }) {
                    return answer(exchange, 404, "Device $euid is not registered", buildJsonObject { put("success", false) })
                }
                when (parts[2]) {
                    "thresholds" -> synchronized(devices) { thresholds[euid] = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()) }
                    "ack" -> synchronized(devices) { acknowledged.add(euid) }
                    else -> return answer(exchange, 404, "Not found")
                }
                answer(exchange, 200, "OK", buildJsonObject { put("success", true) })
            }
            parts.size == 4 && parts[0] == "firmware" && parts[1] == "prefer" && method == "GET" -> {
                val image = seed["firmware"]!!.jsonArray.map { it.jsonObject }.find { it.text("family") == parts[2] && it.text("pcb") == parts[3] }
                    ?: return answer(exchange, 404, "No firmware for ${parts[2]} ${parts[3]}", status = 404)
                val body = buildJsonObject {
                    put("image", Base64.getEncoder().encodeToString(File(seedDir, image.text("file")).readBytes()))
                }.toString().toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            else -> answer(exchange, 404, "Not found")
        }
    }

    /** Records the device and hands it new MQTT credentials and the APN of the settings. */
    private fun register(exchange: HttpExchange) {
        val registration = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val euid = registration.text("euid")
        synchronized(devices) { devices[euid] = registration }
        val settings = seed["settings"]!!.jsonObject
        val key = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val credentials = buildJsonObject {
            put("clientId", "node-$euid")
            put("username", euid)
            put("password", Base64.getEncoder().encodeToString(UUID.randomUUID().toString().take(12).toByteArray()))
            put("privateKey", Base64.getEncoder().encodeToString(key))
            for (field in listOf("host", "port", "otaPort")) put(field, settings[field]!!)
        }
        synchronized(devices) { this.credentials[euid] = credentials }
        answer(exchange, 200, "Registered", buildJsonObject {
            for (field in listOf("family", "pcb", "version", "euid")) put(field, registration.text(field))
            put("credentials", credentials)
            put("apn", buildJsonObject { put("name", settings.text("apn")) })
        })
    }

    private fun sessionOf(exchange: HttpExchange): String? =
        exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .find { it.startsWith("JSESSIONID=") }?.removePrefix("JSESSIONID=")
            ?.takeIf { synchronized(sessions) { it in sessions } }

    /**
     * Every answer is sent with HTTP status 200 (unless told otherwise) and carries rc (the outcome's
     * status), rm (a message) and src, and the result if there is one.
     */
    private fun answer(exchange: HttpExchange, rc: Int, rm: String, result: JsonElement? = null, status: Int = 200) {
        val body = buildJsonObject {
            put("rc", rc)
            put("rm", rm)
            put("src", "glamservice")
            if (result != null) put("result", result)
        }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
