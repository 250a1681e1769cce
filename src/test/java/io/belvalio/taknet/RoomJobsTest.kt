/*
 * Runs room flows end to end: the host dashboard, members joining, leaving and being kicked, the
 * closed-room notice, live streams, the VPN tunnel, and radio sync over Wi-Fi, USB and Bluetooth.
 * Rooms are set up either through the service, with hostedRoom and memberOf, or in the app, with
 * roomInApp. Each test then signs a fresh account into the app to check its side. All three radio
 * tests use syncRadio, which compares what the radio received with the room the service reports.
 */
package io.belvalio.taknet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import io.belvalio.taknet.vpn.MeshVpnService
import io.belvalio.taknet.vpn.TunnelStatus
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import android.content.Intent
import android.view.WindowManager
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = Stub.start()
    }

    @After fun close() = Ui.close()

    /** A room made through the service by a fresh host; returns the host's email, token and the room result. */
    private fun hostedRoom(): Triple<String, String, com.google.gson.JsonObject> {
        val email = Stub.email()
        val token = Stub.account(email, name = "Host")
        // The WireGuard public key comes from a freshly generated key pair. The reply's qr_payload
        // carries t and k, which memberOf sends as team_id and invite_token.
        val room = Stub.call("POST", "api/v1/teams", mapOf("name" to "Recon", "callsign" to "Host", "wg_public_key" to com.wireguard.crypto.KeyPair().publicKey.toBase64()), token)
        return Triple(email, token, room)
    }

    /** A fresh account, signed in to the app, that creates the room [name] there; returns its token and the host dashboard. */
    private fun roomInApp(name: String): Pair<String, Ui> {
        val email = Stub.email()
        val token = Stub.account(email)
        val ui = Ui.launch().signIn(email).waitFor("Start a room").click("Start a room")
        return token to ui.type("Room name", name).click("Create room").waitFor("End room")
    }

    /** A fresh account that joins the room of [invite] through the service; returns its email and token. */
    private fun memberOf(invite: com.google.gson.JsonObject): Pair<String, String> {
        val email = Stub.email()
        val token = Stub.account(email, name = "Scout")
        Stub.call("POST", "api/v1/teams/join", mapOf("team_id" to invite["t"].asString, "invite_token" to invite["k"].asString,
            "callsign" to "Scout", "wg_public_key" to com.wireguard.crypto.KeyPair().publicKey.toBase64()), token)
        return email to token
    }

    @Test
    fun hostCreatesRoomManagesDevicesAndEndsIt() {
        val (_, ui) = roomInApp("Alpha Room")
        ui.click("Show room QR")
        // Showing the room QR sets window brightness to full, and Done must return it to no
        // override.
        assertEquals(1f, ui.activity.window.attributes.screenBrightness)
        ui.click("Done")
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, ui.activity.window.attributes.screenBrightness)
        // The ingest section must show an rtmp address in the 10.100. range.
        ui.click("Video ingest").waitFor("rtmp://10.100.")
        ui.click("Add external device").type("Device name", "Drone").click("Add").waitFor("Device added")
        // "…" opens the added device's actions.
        ui.click("…").click("Regenerate").waitFor("Device QR regenerated")
        // The first Remove is the device action and the second confirms it.
        ui.click("Remove").click("Remove")
        ui.waitFor("Drone", shown = false)
        ui.click("End room").click("End room").waitFor("Start a room")
    }

    @Test
    fun memberJoinsByCodeAndLeaves() {
        val (_, _, room) = hostedRoom()
        val invite = room["qr_payload"].asJsonObject
        val email = Stub.email()
        Stub.account(email, name = "Scout")
        val ui = Ui.launch().signIn(email).waitFor("Start a room").click("Join with a code")
        // The invite code is typed as t and k joined by a dot.
        ui.type("Invite code", invite["t"].asString + "." + invite["k"].asString).click("Join room").waitFor("Leave room")
        ui.click("Leave room").click("Leave").waitFor("Start a room")
    }

    @Test
    fun memberSeesClosedRoomNoticeAndDismissesIt() {
        val (_, hostToken, room) = hostedRoom()
        val invite = room["qr_payload"].asJsonObject
        val (email, _) = memberOf(invite)
        val ui = Ui.launch().signIn(email).waitFor("Leave room")
        Stub.call("DELETE", "api/v1/teams/${invite["t"].asString}", token = hostToken)
        // The room is deleted at the service while the member's app is open. The notice appears
        // only after ui.advance(6), so the app learns of it without any tap.
        ui.advance(6).waitFor("Room Recon was closed by its owner")
        ui.click("×")
        assertFalse(ui.has("was closed by its owner"))
    }

    @Test
    fun publishedStreamShowsForMembersAndCountsOnDashboardUntilRoomCloses() {
        val (hostEmail, hostToken, room) = hostedRoom()
        val roomId = room["qr_payload"].asJsonObject["t"].asString
        val (email, memberToken) = memberOf(room["qr_payload"].asJsonObject)
        val ui = Ui.launch().signIn(email).waitFor("Leave room")
        // Registers a stream named Drone from publisher Eagle in the member's room.
        Stub.call("POST", "stub/live", mapOf("team_id" to roomId, "name" to "Drone", "publisher" to "Eagle"))
        ui.advance(6).waitFor("Live from Eagle").click("Drone").waitFor("rtsp://10.100.")
        Ui.close()
        // The member's Ui is closed before the host signs in, and the host's ingest section must
        // count the one stream.
        Ui.launch().signIn(hostEmail).waitFor("End room").click("Video ingest").waitFor("1 live streams")
        Stub.call("DELETE", "api/v1/teams/$roomId", token = hostToken)
        // Ending the room must also clear the member's live streams at the service.
        assertEquals(0, Stub.call("GET", "api/v1/me", token = memberToken)["live_streams"].asJsonArray.size())
    }

    @Test
    fun hostKicksMember() {
        val (hostEmail, _, room) = hostedRoom()
        val (_, memberToken) = memberOf(room["qr_payload"].asJsonObject)
        // Waiting for Scout makes sure the member's row is shown before its Remove action is
        // clicked.
        val ui = Ui.launch().signIn(hostEmail).waitFor("Scout")
        ui.click("Remove").click("Remove").waitFor("Scout", shown = false)
        assertTrue(Stub.call("GET", "api/v1/me", token = memberToken)["active_team"] == null)
    }

    @Test
    fun tunnelAsksDisclosureThenConnectsAndDisconnects() {
        val (_, ui) = roomInApp("Tunnel Room")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Declining the disclosure returns to the dashboard, and no service is started.
        ui.click("Connect").click("Decline").waitFor("End room")
        assertNull(app.nextStartedService)
        // A non-null prepare result means VPN permission is still needed. The app must then ask
        // for consent and still start nothing.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        ui.click("Connect").click("Accept and continue")
        val consent = shadowOf(ui.activity).nextStartedActivityForResult
        assertNull(app.nextStartedService)
        // Prepare is reset to null before the consent result is delivered, so permission counts as
        // granted when the app continues.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(ui.activity).receiveResult(consent.intent, android.app.Activity.RESULT_OK, null)
        val started = app.nextStartedService
        assertTrue(started.getStringExtra("config")!!.contains("PrivateKey = "))
        // The service is built directly and sent the captured intent so onStartCommand parses the
        // config. The builder calls it records give the host an address ending in .2 and a route
        // for the whole /24.
        Robolectric.buildService(MeshVpnService::class.java, started).create().startCommand(0, 1)
        assertTrue(ShadowVpnServiceBuilder.addresses.last().endsWith(".2/24"))
        assertTrue(ShadowVpnServiceBuilder.routes.last().endsWith(".0/24"))
        ui.waitFor("Disconnect").click("Disconnect").waitFor("Connect")
        assertFalse(TunnelStatus.active.value)
    }

    /** Creates a room in the app, runs [sync] on its radio dialog and checks the radio got the room's channel and configuration. */
    private fun syncRadio(radio: standin.MeshtasticRadioStandIn, sync: (Ui) -> Unit) {
        // Each call makes a new account and a room named Mesh. The sync lambda picks the transport
        // inside the opened dialog.
        val (token, ui) = roomInApp("Mesh")
        sync(ui.click("Sync radio"))
        ui.waitFor("Radio synced")
        val team = Stub.call("GET", "api/v1/me", token = token)["active_team"].asJsonObject
        // The radio's channel must match the LoRa channel name and pre-shared key the service
        // returns for the room.
        assertEquals(team["lora_channel_name"].asString to team["lora_psk_base64"].asString, radio.channel)
        // Device, position and LoRa settings each arrive, and the LoRa part keeps transmission on (field 9).
        assertEquals(setOf(1, 2, 6), radio.config.keys)
        assertEquals(1L, radio.config[6]?.get(9))
    }

    @Test
    fun radioSyncOverWifi() {
        val radio = standin.MeshtasticRadioStandIn()
        // The radio listens on a local port, which is typed into the address field as
        // localhost:port.
        val port = radio.listen()
        syncRadio(radio) { it.type("Radio address (host:port)", "localhost:$port").click("Wi-Fi") }
    }

    @Test
    fun radioSyncOverUsb() {
        val radio = standin.MeshtasticRadioStandIn().also { ShadowRadioUsbConnection.radio = it }
        // Builds a USB device with one CDC data interface holding two bulk endpoints with 64-byte
        // packets. It is registered with the UsbManager shadow with permission granted, and
        // ShadowRadioUsbConnection is given the radio.
        val endpoints = arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0))
        val serial = UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0).apply { setEndpoints(endpoints) }
        val configuration = UsbConfiguration(1, "radio", 0, 100).apply { setInterfaces(arrayOf(serial)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x239a, 0x8029, 0, 0, 0, "RAK", "Radio", "1.0", arrayOf(configuration), "1",
            false, false, false, false, false).build(android.hardware.usb.IUsbSerialReader.Default())
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        syncRadio(radio) { it.click("USB cable") }
    }

    @Test
    fun radioSyncOverBluetooth() {
        val radio = standin.MeshtasticRadioStandIn().also { ShadowRadioGatt.radio = it }
        // Clearing current makes the wait below see only the GATT connection this test opens.
        ShadowRadioGatt.current = null
        syncRadio(radio) {
            it.type("Bluetooth address", "c0:ff:ee:00:00:01").click("Bluetooth")
            // Waits up to 50 × 100 ms for the app to open a GATT connection, then reports it
            // connected. The address is typed in lower case but reported in upper case.
            repeat(50) { _ -> if (ShadowRadioGatt.current == null) it.idle(100) }
            ShadowRadioGatt.current!!.notifyConnection("C0:FF:EE:00:00:01")
        }
    }
}
