/* Test helper: starts the stubs/ web service on the port the build points the app at, and reads or seeds it over HTTP. */
package io.belvalio.taknet

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URI
import java.util.UUID
import standin.TakNetServer

object Stub {
    private val base = BuildConfig.API_BASE_URL.trimEnd('/')
    private val gson = Gson()

    fun start() { TakNetServer.start(URI(base).port) }

    fun call(method: String, path: String, body: Any? = null, token: String? = null): JsonObject {
        val connection = URI("$base/$path").toURL().openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(gson.toJson(body).encodeToByteArray()) }
        }
        val text = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)?.readBytes()?.decodeToString()
        return if (text.isNullOrBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
    }

    fun log(): List<String> = (URI("$base/stub/log").toURL().openConnection() as HttpURLConnection).inputStream.readBytes().decodeToString().lines()

    /** The latest code of [kind] ("signup" or "reset") the service logged for [email]. */
    fun code(kind: String, email: String): String = log().last { it.startsWith("$kind code for $email:") }.substringAfterLast(' ')

    fun email() = "u${UUID.randomUUID().toString().take(8)}@example.test"

    /** A verified account made through the service's own sign-up; returns its token. */
    fun account(email: String, password: String = PASSWORD, name: String = "Alpha"): String {
        call("POST", "api/v1/auth/register", mapOf("email" to email, "password" to password, "display_name" to name))
        val verified = call("POST", "api/v1/auth/register/verify", mapOf("email" to email, "code" to code("signup", email), "password" to password))
        return verified["token"].asString
    }

    const val PASSWORD = "correct-horse-battery"
}
