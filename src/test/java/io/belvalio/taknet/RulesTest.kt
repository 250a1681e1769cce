/*
 * Checks rules the app keeps: password length, invite code decoding, mapping service errors to
 * messages, the sign-up resend cooldown, when a room counts as gone, radio serial framing, and
 * channel checks before a radio sync. The class has no shared setup, so tests that need the
 * service start Stub themselves.
 */
package io.belvalio.taknet

import io.belvalio.taknet.data.api.ApiErrors
import io.belvalio.taknet.data.api.RoomActions
import io.belvalio.taknet.data.api.SignupFlow
import io.belvalio.taknet.data.model.InvitePayload
import io.belvalio.taknet.mesh.MeshSyncManager
import io.belvalio.taknet.mesh.MeshtasticTransport
import io.belvalio.taknet.mesh.readSerialFrame
import io.belvalio.taknet.mesh.serialFrame
import io.belvalio.taknet.qr.QrEncoder
import io.belvalio.taknet.ui.auth.isValidPassword
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun passwordLengthBounds() {
        // Lengths 11 and 73 fail while 12 and 72 pass, so both ends of the 12 to 72 range are
        // inclusive.
        assertFalse(isValidPassword("a".repeat(11)))
        assertTrue(isValidPassword("a".repeat(12)))
        assertTrue(isValidPassword("a".repeat(72)))
        assertFalse(isValidPassword("a".repeat(73)))
    }

    @Test
    fun inviteCodesDecode() {
        val payload = InvitePayload(1, "0f8fad5b-d9cb-469f-a165-70867728950e", "a".repeat(32), "Recon")
        // An upper-cased invite code still decodes to the same room id and token, but the name n
        // comes back empty.
        assertEquals(payload.copy(n = ""), QrEncoder.decodeInvite(QrEncoder.inviteCode(payload).uppercase()))
        // Three dot-separated parts are rejected, and JSON invites decode only with version 1.
        assertNull(QrEncoder.decodeInvite("a.b.c"))
        assertNull(QrEncoder.decodeInvite("{\"v\":2,\"t\":\"x\",\"k\":\"y\",\"n\":\"\"}"))
        assertEquals("x", QrEncoder.decodeInvite("{\"v\":1,\"t\":\"x\",\"k\":\"y\",\"n\":\"\"}")?.t)
    }

    @Test
    fun serviceErrorsMapToMessages() {
        // The two 409 replies are told apart by their message text. A 429 with an arbitrary
        // message and a 502 with an empty one still get their own messages.
        assertEquals(R.string.error_credentials, ApiErrors.messageRes(401, "invalid email or password"))
        assertEquals(R.string.error_already_in_room, ApiErrors.messageRes(409, "you are already in an active room"))
        assertEquals(R.string.error_owner_cannot_leave, ApiErrors.messageRes(409, "the room owner cannot leave; end the room instead"))
        assertEquals(R.string.error_rate_limited, ApiErrors.messageRes(429, "slow down"))
        assertEquals(R.string.error_server, ApiErrors.messageRes(502, ""))
    }

    @Test
    fun signupResendWaitsForCooldown() = runBlocking {
        Stub.start()
        val app = RuntimeEnvironment.getApplication() as TakNetApplication
        var now = 1_000L
        // The lambda is SignupFlow's clock, so the test moves time by changing now instead of
        // waiting.
        val flow = SignupFlow(app.api) { now }
        val email = Stub.email()
        val first = flow.start(email, Stub.PASSWORD, "Echo")
        val code = Stub.code("signup", email)
        // A resend inside the cooldown returns the same result object and sends no new code.
        assertSame(first, flow.resend())
        assertEquals(1, Stub.log().count { it.startsWith("signup code for $email") })
        now += SignupFlow.RESEND_COOLDOWN_MS
        flow.resend()
        assertEquals(2, Stub.log().count { it.startsWith("signup code for $email") })
        // Once the second code is sent, the first one no longer verifies; only the latest code
        // returns a token.
        assertTrue(runCatching { flow.verify(code) }.isFailure)
        assertTrue(flow.verify(Stub.code("signup", email)).token.isNotBlank())
    }

    @Test
    fun roomCountsAsGoneOnlyWhenTheServiceNoLongerHasIt() = runBlocking {
        Stub.start()
        val app = RuntimeEnvironment.getApplication() as TakNetApplication
        val token = Stub.account(Stub.email())
        val room = Stub.call("POST", "api/v1/teams", mapOf("name" to "Gone", "callsign" to "A", "wg_public_key" to com.wireguard.crypto.KeyPair().publicKey.toBase64()), token)
        val teamId = room["team"].asJsonObject["team_id"].asString
        // RoomActions asks the service through app.api, so the host's token is saved to the
        // session first.
        app.sessions.saveToken(token)
        val actions = RoomActions(app.api)
        // A 404 counts as gone at once. For 409 and 500 the room still exists at the service, so
        // it is not gone. An unknown room id with 500 is gone.
        assertTrue(actions.roomGoneOnServer(teamId, 404))
        assertFalse(actions.roomGoneOnServer(teamId, 409))
        assertFalse(actions.roomGoneOnServer(teamId, 500))
        assertTrue(actions.roomGoneOnServer("another-room", 500))
    }

    @Test
    fun radioFramesCarryLengthHighByteFirst() {
        val message = ByteArray(300) { it.toByte() }
        val frame = serialFrame(message)
        // A 300-byte message gets a four-byte header whose last two bytes, 0x01 and 0x2C, give 300
        // with the high byte first (1 × 256 + 44).
        assertArrayEquals(byteArrayOf(0x94.toByte(), 0xC3.toByte(), 0x01, 0x2C), frame.copyOf(4))
        // Two stray bytes come before the frame, the second equal to its first header byte.
        // readSerialFrame must pass over them and return the message.
        assertArrayEquals(message, readSerialFrame(ByteArrayInputStream(byteArrayOf(7, 0x94.toByte()) + frame), 1_000))
    }

    @Test
    fun radioSyncRefusesBadChannelBeforeConnecting() = runBlocking {
        // The transport only records whether connect was called, so a refusal must come before
        // connecting.
        val transport = object : MeshtasticTransport {
            var connected = false
            override val displayName = "none"
            override suspend fun connect() { connected = true }
            override suspend fun sendToRadio(serializedToRadio: ByteArray) = Unit
            override suspend fun receiveFromRadio(timeoutMillis: Int) = ByteArray(0)
            override fun close() = Unit
        }
        val key = java.util.Base64.getEncoder().encodeToString(ByteArray(32))
        // A 12-character channel name with a 32-byte key fails, and so does a four-character key
        // with the name Recon.
        assertTrue(runCatching { MeshSyncManager().sync(transport, "twelve-bytes", key, emptyMap()) }.isFailure)
        assertTrue(runCatching { MeshSyncManager().sync(transport, "Recon", "AAAA", emptyMap()) }.isFailure)
        assertFalse(transport.connected)
    }
}
