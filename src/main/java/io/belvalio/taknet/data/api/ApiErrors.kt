/*
 * Turns failures from service calls into text for the user. message sorts a throwable into
 * network, HTTP or generic. For HTTP errors, httpMessage reads the JSON error field through the
 * cached serverText, then messageRes maps the status code plus text fragments to a string
 * resource. If nothing matches, it falls back to the server's own text. isBanned reuses the same
 * cached text, so checking for a ban and then showing a message does not read the body twice.
 */
package io.belvalio.taknet.data.api

import android.content.Context
import com.google.gson.Gson
import io.belvalio.taknet.R
import io.belvalio.taknet.data.model.ApiError
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap
import retrofit2.HttpException

object ApiErrors {
    private val gson = Gson()
    // The error body can be read only once, so the parsed text is cached per exception.
    private val serverTexts = Collections.synchronizedMap(WeakHashMap<HttpException, String>())

    fun message(context: Context, error: Throwable): String = when (error) {
        is IOException -> context.getString(R.string.error_network)
        is HttpException -> httpMessage(context, error)
        else -> context.getString(R.string.error_generic)
    }

    /** Trimmed `error` text from a service response body, or "" when there is none. */
    fun serverText(error: HttpException): String =
        serverTexts.getOrPut(error) {
            // Any failure reading or parsing the body gives null, so the result is "" rather than
            // an exception; a body without an error field also gives "".
            runCatching {
                error.response()?.errorBody()?.string()?.let { gson.fromJson(it, ApiError::class.java)?.error }
            }.getOrNull()?.trim().orEmpty()
        }

    /** True when the service answered 403 with a ban message. */
    fun isBanned(error: Throwable): Boolean =
        error is HttpException && error.code() == 403 && serverText(error).contains("banned")

    private fun httpMessage(context: Context, error: HttpException): String {
        val serverText = serverText(error)
        messageRes(error.code(), serverText)?.let { return context.getString(it) }
        // With no matching resource, the server text is shown with its first character uppercased,
        // for example "invalid sku" becomes "Invalid sku".
        return if (serverText.isBlank()) context.getString(R.string.error_generic)
        else serverText.replaceFirstChar { it.uppercase() }
    }

    /**
     * The string resource for a service error, or null when the server text
     * should be shown as is.
     */
    fun messageRes(code: Int, serverText: String): Int? = when {
        // Checks run top to bottom and the first match wins. The substring tests are
        // case-sensitive, so narrower phrases must stay above broader ones: "free room capacity"
        // above "room capacity", and "already in an active room" above "active room".
        code == 403 && serverText.contains("banned") -> R.string.error_account_banned
        code == 429 && serverText.contains("free room limit") -> R.string.error_free_room_limit
        code == 503 && serverText.contains("free room capacity") -> R.string.error_free_room_capacity
        code == 503 && serverText.contains("room capacity") -> R.string.error_edge_full
        code == 503 && serverText.contains("email verification") -> R.string.error_signup_unavailable
        code == 429 && serverText.contains("verification emails") -> R.string.error_signup_mail_limited
        // Any 429 whose text matched neither phrase above gets the general rate-limit message.
        code == 429 -> R.string.error_rate_limited
        code == 421 -> R.string.error_misdirected_edge
        code == 503 && serverText.contains("WireGuard is unavailable") -> R.string.error_tunnel_unavailable
        code == 409 && serverText.contains("already in an active room") -> R.string.error_already_in_room
        code == 409 && serverText.contains("owner cannot leave") -> R.string.error_owner_cannot_leave
        code == 409 && serverText.contains("active room") -> R.string.error_room_exists
        code == 404 && serverText.contains("invite") -> R.string.error_invite_invalid
        code == 404 && serverText.contains("gift code") -> R.string.error_gift_code
        code == 409 && serverText.contains("member limit") -> R.string.error_team_full
        code == 401 && serverText.contains("email or password") -> R.string.error_credentials
        code == 401 && serverText.contains("current password") -> R.string.error_current_password
        code == 409 && serverText.contains("already exists") -> R.string.error_email_taken
        code == 409 && serverText.contains("signs in with Google") -> R.string.error_google_no_password
        code == 400 && serverText.contains("12-72") -> R.string.error_password_rules
        code == 400 && serverText.contains("invalid or expired code") -> R.string.error_reset_code_invalid
        // Blank text splits by status: 5xx gives the server-error message, anything else the
        // generic one. Non-blank text with no match returns null.
        code >= 500 && serverText.isBlank() -> R.string.error_server
        serverText.isBlank() -> R.string.error_generic
        else -> null
    }
}
