package com.elsaro.controlmedico

import com.elsaro.controlmedico.di.NetworkModule
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.Collections
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Runs stubs/backend.py on a free port of 127.0.0.1, keeping its data in a file so that it can be
 * stopped and started again, and points the app's base-URL setting at it.
 */
class Backend {
    private val dir: File = Files.createTempDirectory("backend").toFile()
    private var proceso: Process? = null
    /** The requests the stand-in logged ("GET /index.php?r=… 200"). */
    val peticiones: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val uploads = File(dir, "uploads")
    var port = 0
        private set

    init { start() }

    fun start() {
        val p = ProcessBuilder("python3", "stubs/backend.py", "--port", "$port",
            "--db", File(dir, "db.sqlite").path, "--uploads", uploads.path).start()
        port = p.inputStream.bufferedReader().readLine().removePrefix("listening on ").trim().toInt()
        Thread { p.errorStream.bufferedReader().forEachLine { peticiones.add(it) } }.apply { isDaemon = true }.start()
        proceso = p
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, "http://127.0.0.1:$port/")
    }

    fun stop() {
        proceso?.destroy()
        proceso?.waitFor()
    }

    /** Calls a route as the app does; body is JSON for a POST, null for a GET. Returns "data". */
    fun call(route: String, token: String?, body: String? = null, query: String = ""): JsonElement? {
        val c = URL("http://127.0.0.1:$port/index.php?r=$route$query").openConnection() as HttpURLConnection
        token?.let { c.setRequestProperty("X-Auth-Token", it) }
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val r = Json.parseToJsonElement(c.inputStream.bufferedReader().readText()).jsonObject
        check(r["ok"]!!.jsonPrimitive.content == "true") { "$route: ${r["error"]}" }
        return r["data"]
    }

    fun login(cedula: String): String =
        call("auth/login", null, """{"cedula":"$cedula"}""")!!.jsonObject["token"]!!.jsonPrimitive.content

    fun lista(route: String, token: String): List<JsonObject> = (call(route, token) as JsonArray).map { it.jsonObject }
}
