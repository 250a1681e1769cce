package io.belvalio.taknet

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = Stub.start()
    }

    /** A room made through the service by a fresh host; returns the host's token and the room result. */
    private fun hostedRoom(): Pair<String, com.google.gson.JsonObject> {
        val token = Stub.account(Stub.email(), name = "Host")
        val room = Stub.call("POST", "api/v1/teams", mapOf("name" to "Recon", "callsign" to "Host", "wg_public_key" to com.wireguard.crypto.KeyPair().publicKey.toBase64()), token)
        return token to room
    }

    @Test
    fun hostCreatesRoomManagesDevicesAndEndsIt() {
        val email = Stub.email()
        Stub.account(email)
        val ui = Ui.launch().signIn(email).waitFor("Start team title").click("Start team title")
        ui.type("Team name", "Alpha Room").click("Create team").waitFor("End room")
        assertTrue(ui.has("Show team qr"))
        ui.click("Add external device").type("Device label", "Drone").click("Add").waitFor("Device created")
        ui.click("…").click("Regenerate").waitFor("Device qr regenerated")
        ui.click("Remove").click("Remove")
        ui.waitFor("Drone", shown = false)
        ui.click("End room").click("End room").waitFor("Start team title")
    }

    @Test
    fun memberJoinsByCodeAndLeaves() {
        val (_, room) = hostedRoom()
        val invite = room["qr_payload"].asJsonObject
        val email = Stub.email()
        Stub.account(email, name = "Scout")
        val ui = Ui.launch().signIn(email).waitFor("Start team title").click("Join with code")
        ui.type("Invite code", invite["t"].asString + "." + invite["k"].asString).click("Join team").waitFor("Leave team")
        ui.click("Leave team").click("Leave").waitFor("Start team title")
    }

    @Test
    fun hostKicksMemberAndMemberSeesClosedRoomNotice() {
        val (hostToken, room) = hostedRoom()
        val invite = room["qr_payload"].asJsonObject
        val email = Stub.email()
        val memberToken = Stub.account(email, name = "Scout")
        Stub.call("POST", "api/v1/teams/join", mapOf("team_id" to invite["t"].asString, "invite_token" to invite["k"].asString,
            "callsign" to "Scout", "wg_public_key" to com.wireguard.crypto.KeyPair().publicKey.toBase64()), memberToken)
        val ui = Ui.launch().signIn(email).waitFor("Leave team")
        Stub.call("DELETE", "api/v1/teams/${invite["t"].asString}", token = hostToken)
        ui.advance(6).waitFor("Room closed owner")
        ui.click("×")
        assertFalse(ui.has("Room closed owner"))
    }
}
