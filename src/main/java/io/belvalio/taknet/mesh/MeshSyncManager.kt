/*
 * Pushes a team channel and a device, position and radio configuration to a locally connected
 * radio over the given transport. sync checks the channel name and key, connects, and then, under
 * one overall timeout, asks the radio for its node number. It uses that number to request a
 * session passkey, then sends admin messages for the channel and for each configuration part,
 * each carrying the passkey and wrapped by encodeToRadio. Replies are parsed with ProtoReader, and
 * messages are skipped until one holds the wanted field. The transport is closed on every exit path.
 */
package io.belvalio.taknet.mesh

import android.util.Base64
import java.security.SecureRandom
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

class MeshSyncManager {
    suspend fun sync(
        transport: MeshtasticTransport,
        channelName: String,
        pskBase64: String,
        profile: Map<String, Any>,
    ) {
        // The limit counts UTF-8 bytes, not characters, so a six-letter name made of two-byte
        // letters (12 bytes) is rejected.
        require(channelName.isNotBlank() && channelName.encodeToByteArray().size <= 11) {
            "Meshtastic channel names must be at most 11 UTF-8 bytes"
        }
        // Bad Base64 makes decode throw before any connection is opened, and only a key that
        // decodes to exactly 32 bytes passes.
        val psk = Base64.decode(pskBase64, Base64.DEFAULT)
        require(psk.size == 32) { "Team radio key must be 32 bytes" }

        try {
            transport.connect()
            // The handshake and both sends share one 30-second budget. Running past it cancels the
            // block, and the finally still closes the transport.
            withTimeout(HANDSHAKE_TIMEOUT_MS) {
                // The order is required: the node number addresses every later packet, and the
                // passkey must exist before the admin messages are encoded, since each embeds it
                // in field 101.
                val localNode = requestLocalNodeNumber(transport)
                val sessionPasskey = requestSessionPasskey(transport, localNode)
                transport.sendToRadio(
                    encodeToRadio(
                        encodeAdminSetChannel(channelName, psk, sessionPasskey),
                        localNode,
                    ),
                )
                // These are sent only after the channel message, so if encoding the profile throws
                // here, the channel change has already gone out.
                encodeAdminSetConfig(JSONObject(profile), sessionPasskey).forEach {
                    transport.sendToRadio(encodeToRadio(it, localNode))
                }
            }
        } finally {
            transport.close()
        }
    }

    internal suspend fun requestLocalNodeNumber(transport: MeshtasticTransport): Int {
        // A random zero is replaced by 1, so the id written to field 3 is never zero.
        val requestId = SecureRandom().nextInt().let { if (it == 0) 1 else it }
        transport.sendToRadio(protobuf { it.writeUInt32(3, requestId) })
        // Reads at most 32 messages, each waited on with a 2000 ms limit. Messages without a node
        // number are skipped, and if all 32 lack one, error throws IllegalStateException.
        repeat(MAX_HANDSHAKE_MESSAGES) {
            parseLocalNodeNumber(transport.receiveFromRadio(RESPONSE_TIMEOUT_MS))?.let { return it }
        }
        error("Radio did not return its local node number")
    }

    internal suspend fun requestSessionPasskey(transport: MeshtasticTransport, nodeNumber: Int): ByteArray {
        // The passkey request is itself an admin message with field 5 set to 8, addressed to the
        // radio's own node number.
        val request = encodeToRadio(
            protobuf { it.writeEnum(5, SESSIONKEY_CONFIG) },
            nodeNumber,
        )
        transport.sendToRadio(request)
        repeat(MAX_HANDSHAKE_MESSAGES) {
            // An empty passkey is ignored like a missing one, and reading moves on to the next
            // message.
            parseSessionPasskey(transport.receiveFromRadio(RESPONSE_TIMEOUT_MS))?.takeIf { it.isNotEmpty() }?.let {
                return it
            }
        }
        error("Radio did not provide an admin session passkey")
    }

    internal fun encodeAdminSetChannel(name: String, psk: ByteArray, sessionPasskey: ByteArray): ByteArray {
        // Messages are built innermost first: the settings are embedded in the channel, and the
        // channel is embedded in field 33 of the outer message beside the passkey.
        val settings = protobuf {
            it.writeByteArray(2, psk)
            it.writeString(3, name)
            // A new random 32-bit value is drawn on each call, so two encodings of the same inputs
            // differ.
            it.writeFixed32(4, SecureRandom().nextInt())
            it.writeBool(5, false)
            it.writeBool(6, false)
        }
        val channel = protobuf {
            it.writeInt32(1, 1)
            it.writeByteArray(2, settings)
            it.writeEnum(3, 2)
        }
        return protobuf {
            it.writeByteArray(33, channel)
            it.writeByteArray(101, sessionPasskey)
        }
    }

    internal fun encodeAdminSetConfig(profile: JSONObject, sessionPasskey: ByteArray): List<ByteArray> {
        // A missing or non-object section becomes an empty object, so every default below applies.
        val lora = profile.optJSONObject("lora") ?: JSONObject()
        val device = profile.optJSONObject("device") ?: JSONObject()
        val position = profile.optJSONObject("position") ?: JSONObject()
        val loraConfig = protobuf {
            it.writeBool(1, true)
            // Names are matched case-insensitively. An unknown name throws IllegalStateException
            // and aborts sync.
            it.writeEnum(2, modemPreset(lora.optString("modem_preset", "LONG_FAST")))
            it.writeEnum(7, regionCode(lora.optString("region", "TH")))
            // Out-of-range values are clamped rather than rejected, for example a hop_limit of 9
            // is sent as 7 and -1 as 0.
            it.writeUInt32(8, lora.optInt("hop_limit", 3).coerceIn(0, 7))
            it.writeBool(9, true)
            it.writeInt32(10, lora.optInt("tx_power", 0).coerceIn(0, 36))
            // Written only when the key exists. A non-numeric value reads as 0.
            if (lora.has("channel_num")) it.writeUInt32(11, lora.optInt("channel_num").coerceAtLeast(0))
            it.writeBool(12, lora.optBoolean("override_duty_cycle", false))
        }
        val deviceConfig = protobuf {
            it.writeEnum(1, deviceRole(device.optString("role", "CLIENT")))
            it.writeEnum(6, rebroadcastMode(device.optString("rebroadcast_mode", "ALL")))
            it.writeUInt32(7, device.optInt("node_info_broadcast_secs", 900).coerceAtLeast(0))
        }
        val positionConfig = protobuf {
            it.writeBool(2, position.optBoolean("smart_position_enabled", true))
            it.writeUInt32(5, position.optInt("gps_update_interval", 30).coerceAtLeast(0))
        }
        // Config holds one of its parts, so each part goes out in its own admin message.
        return listOf(1 to deviceConfig, 2 to positionConfig, 6 to loraConfig).map { (field, part) ->
            val config = protobuf { it.writeByteArray(field, part) }
            protobuf {
                it.writeByteArray(34, config)
                it.writeByteArray(101, sessionPasskey)
            }
        }
    }

    /**
     * Wraps the admin bytes three levels deep: data with port 6, then a packet addressed to
     * nodeNumber, then outer field 1.
     */
    internal fun encodeToRadio(adminMessage: ByteArray, nodeNumber: Int): ByteArray {
        val data = protobuf {
            it.writeEnum(1, PORTNUM_ADMIN_APP)
            it.writeByteArray(2, adminMessage)
            it.writeBool(3, true)
        }
        val packet = protobuf {
            it.writeFixed32(2, nodeNumber)
            it.writeUInt32(3, 0)
            it.writeByteArray(4, data)
            it.writeBool(10, true)
        }
        return protobuf { it.writeByteArray(1, packet) }
    }

    /**
     * Returns the first varint field 1 found inside a length-delimited field 3. A field 3 without
     * it is passed over, and null comes back only when the message is exhausted. toInt keeps the
     * low 32 bits.
     */
    private fun parseLocalNodeNumber(fromRadio: ByteArray): Int? {
        val reader = ProtoReader(fromRadio)
        while (true) {
            val field = reader.next() ?: return null
            val fieldBytes = field.bytes
            if (field.number == 3 && fieldBytes != null) {
                val infoReader = ProtoReader(fieldBytes)
                while (true) {
                    val info = infoReader.next() ?: break
                    val varint = info.varint
                    if (info.number == 1 && varint != null) return varint.toInt()
                }
            }
        }
    }

    /**
     * Follows the path field 2, then field 4, then the data fields for port and payload, then
     * admin field 101. Envelopes that fail any step are skipped.
     */
    private fun parseSessionPasskey(fromRadio: ByteArray): ByteArray? {
        val reader = ProtoReader(fromRadio)
        while (true) {
            val envelope = reader.next() ?: return null
            val envelopeBytes = envelope.bytes
            if (envelope.number != 2 || envelopeBytes == null) continue
            val meshReader = ProtoReader(envelopeBytes)
            var payload: ByteArray? = null
            while (true) {
                val mesh = meshReader.next() ?: break
                val meshBytes = mesh.bytes
                if (mesh.number != 4 || meshBytes == null) continue
                val dataReader = ProtoReader(meshBytes)
                var portnum: Long? = null
                while (true) {
                    val data = dataReader.next() ?: break
                    if (data.number == 1) portnum = data.varint
                    if (data.number == 2) payload = data.bytes
                }
                // Only payloads sent on the admin port are kept.
                if (portnum != PORTNUM_ADMIN_APP.toLong()) payload = null
            }
            // Because payload is reset for each field 4, only the last one counts, and if it is
            // not on the admin port, the envelope is skipped.
            val adminPayload = payload ?: continue
            val adminReader = ProtoReader(adminPayload)
            while (true) {
                val admin = adminReader.next() ?: break
                val adminBytes = admin.bytes
                if (admin.number == 101 && adminBytes != null) return adminBytes
            }
        }
    }

    /**
     * Each helper below maps a case-insensitive name to its wire value, and any other name throws
     * IllegalStateException.
     */
    private fun regionCode(value: String): Int = when (value.uppercase()) {
        "US" -> 1
        "EU_433" -> 2
        "EU_868" -> 3
        "CN" -> 4
        "JP" -> 5
        "ANZ" -> 6
        "KR" -> 7
        "TW" -> 8
        "RU" -> 9
        "IN" -> 10
        "NZ_865" -> 11
        "TH" -> 12
        "LORA_24" -> 13
        else -> error("Unsupported Meshtastic LoRa region: $value")
    }

    private fun modemPreset(value: String): Int = when (value.uppercase()) {
        "LONG_FAST" -> 0
        "LONG_SLOW" -> 1
        "VERY_LONG_SLOW" -> 2
        "MEDIUM_SLOW" -> 3
        "MEDIUM_FAST" -> 4
        "SHORT_SLOW" -> 5
        "SHORT_FAST" -> 6
        "LONG_MODERATE" -> 7
        "SHORT_TURBO" -> 8
        "LONG_TURBO" -> 9
        else -> error("Unsupported Meshtastic modem preset: $value")
    }

    private fun deviceRole(value: String): Int = when (value.uppercase()) {
        "CLIENT" -> 0
        "CLIENT_MUTE" -> 1
        "ROUTER" -> 2
        "TRACKER" -> 5
        "SENSOR" -> 6
        "TAK" -> 7
        else -> error("Unsupported Meshtastic device role: $value")
    }

    private fun rebroadcastMode(value: String): Int = when (value.uppercase()) {
        "ALL" -> 0
        "ALL_SKIP_DECODING" -> 1
        "LOCAL_ONLY" -> 2
        "KNOWN_ONLY" -> 3
        "NONE" -> 4
        "CORE_PORTNUMS_ONLY" -> 5
        else -> error("Unsupported Meshtastic rebroadcast mode: $value")
    }

    companion object {
        private const val PORTNUM_ADMIN_APP = 6
        private const val SESSIONKEY_CONFIG = 8

        private const val HANDSHAKE_TIMEOUT_MS = 30_000L
        /**
         * A full handshake can take 32 reads × 2000 ms, which is more than the 30-second overall
         * limit, so the outer timeout can end it first.
         */
        private const val MAX_HANDSHAKE_MESSAGES = 32
        private const val RESPONSE_TIMEOUT_MS = 2_000
    }
}
