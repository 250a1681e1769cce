/*
 * Stand-in for Google's sign-in service (a sign-in service is not rebuilt here). It mints ID tokens
 * for an account of this machine's choosing, signed with HMAC-SHA256 under a key of its own, and
 * TakNetServer accepts only tokens that verify under that key and
 * before their expiry.
 */
package standin

import com.google.gson.Gson
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object GoogleSignInStandIn {
    private val key = SecretKeySpec(System.getProperty("taknet.googleKey", "taknet-google-stand-in").encodeToByteArray(), "HmacSHA256")
    private val gson = Gson()

    private fun sign(payload: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(payload.encodeToByteArray()))

    /** An ID token for [email] and [name], issued to [audience] (the app's web client id), valid for an hour. */
    fun mint(email: String, name: String, audience: String): String {
        val claims = mapOf("email" to email, "name" to name, "aud" to audience, "exp" to (System.currentTimeMillis() / 1000 + 3600).toString())
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(claims).encodeToByteArray())
        return "$payload.${sign(payload)}"
    }

    /** The token's claims when its signature holds and it has not expired; null otherwise. */
    fun verify(token: String): Map<String, String>? {
        val payload = token.substringBefore('.')
        if (token.substringAfter('.', "") != sign(payload)) return null
        @Suppress("UNCHECKED_CAST")
        val claims = gson.fromJson(Base64.getUrlDecoder().decode(payload).decodeToString(), Map::class.java) as Map<String, String>
        return claims.takeIf { (it["exp"]?.toLongOrNull() ?: 0) > System.currentTimeMillis() / 1000 && it["email"] != null }
    }
}
