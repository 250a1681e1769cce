/*
 * Turns invite payloads into QR bitmaps or a short dotted code, and parses either form back.
 * encodeInvite renders the payload's JSON through encodeText, and decodeInvite accepts that JSON
 * or the form that inviteCode builds.
 */
package io.belvalio.taknet.qr

import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import io.belvalio.taknet.data.model.InvitePayload

object QrEncoder {
    private val gson = Gson()
    /**
     * Both patterns are applied with matches(), so the whole part must fit, for example 16 to 128
     * hex characters for the token.
     */
    private val TEAM_ID = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    private val TOKEN = Regex("[0-9a-fA-F]{16,128}")

    fun encodeInvite(payload: InvitePayload, size: Int = 720): Bitmap =
        encodeText(gson.toJson(payload), size)

    fun encodeText(text: String, size: Int = 720): Bitmap {
        // Text is never encoded when the size is outside 256..2048 or the text is blank.
        require(size in 256..2048)
        require(text.isNotBlank())
        val matrix = try {
            MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        } catch (e: WriterException) {
            throw IllegalArgumentException("Could not encode team invite", e)
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) {
            for (y in 0 until size) {
                // Each matrix cell is drawn as one pixel, dark when set and light when unset.
                bitmap.setPixel(x, y, if (matrix[x, y]) 0xFF0B0D10.toInt() else 0xFFF3F5F8.toInt())
            }
        }
        return bitmap
    }

    fun inviteCode(payload: InvitePayload): String = "${payload.t}.${payload.k}"

    fun decodeInvite(value: String): InvitePayload? {
        val compact = value.trim()
        if (!compact.startsWith("{")) {
            // Short form: "<team id>.<token>"
            val parts = compact.replace(Regex("\\s+"), "").split('.')
            // Whitespace is stripped before splitting, so a code broken across lines still parses,
            // while "a.b.c" fails the size check.
            if (parts.size == 2 && TEAM_ID.matches(parts[0]) && TOKEN.matches(parts[1])) {
                return InvitePayload(1, parts[0].lowercase(), parts[1].lowercase(), "")
            }
            return null
        }
        return runCatching {
            val payload = gson.fromJson(compact, InvitePayload::class.java)
            // Malformed JSON, v other than 1, or a blank t or k gives null.
            payload.takeIf { it.v == 1 && it.t.isNotBlank() && it.k.isNotBlank() }
        }.getOrNull()
    }
}
