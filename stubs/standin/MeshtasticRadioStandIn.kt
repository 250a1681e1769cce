/*
 * Stand-in for a Meshtastic radio (a device, not rebuilt): it speaks the radio's stream protocol
 * (0x94 0xC3, length high byte first, then a ToRadio or FromRadio protobuf) over any byte stream,
 * and serves it on a TCP port of this machine for the Wi-Fi transport. It answers the config
 * request with its node number, the session-key config request with an admin session passkey,
 * and records the admin set_channel / set_config messages that carry that passkey, so a run shows
 * the channel and the configuration parts that were pushed.
 */
package standin

import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.WireFormat
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class MeshtasticRadioStandIn(val nodeNumber: Int = 0x5eed0001) {
    /** The channel last set through an admin message: name and base64 key. */
    @Volatile var channel: Pair<String, String>? = null
        private set

    /** The configuration parts set through admin set_config (1 device, 2 position, 6 LoRa), each as its fields. */
    val config = ConcurrentHashMap<Int, Map<Int, Any>>()

    private val passkey = ByteArray(8).also(SecureRandom()::nextBytes)

    /** Serves the radio on [port] of this machine (0 picks a free one); returns the port. */
    fun listen(port: Int = 0): Int {
        val server = ServerSocket(port, 4, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "meshtastic-radio") {
            while (true) {
                val socket = server.accept()
                thread(isDaemon = true) { socket.use { runCatching { serve(it.getInputStream(), it.getOutputStream()) } } }
            }
        }
        return server.localPort
    }

    /** Reads frames from [input] until it ends, answering on [output]. */
    fun serve(input: InputStream, output: OutputStream) {
        while (true) {
            if (input.read() != 0x94) continue
            if (input.read() != 0xC3) continue
            val size = (input.read() shl 8) or input.read()
            if (size < 0) return
            val frame = input.readNBytes(size)
            if (frame.size < size) return
            handle(frame)?.let { reply ->
                output.write(byteArrayOf(0x94.toByte(), 0xC3.toByte(), (reply.size ushr 8).toByte(), reply.size.toByte()) + reply)
                output.flush()
            }
        }
    }

    private fun fields(bytes: ByteArray): Map<Int, Any> {
        val input = CodedInputStream.newInstance(bytes)
        val found = mutableMapOf<Int, Any>()
        while (true) {
            val tag = input.readTag()
            if (tag == 0) return found
            val number = WireFormat.getTagFieldNumber(tag)
            found[number] = when (WireFormat.getTagWireType(tag)) {
                WireFormat.WIRETYPE_VARINT -> input.readUInt64()
                WireFormat.WIRETYPE_FIXED32 -> input.readFixed32()
                WireFormat.WIRETYPE_FIXED64 -> input.readFixed64()
                WireFormat.WIRETYPE_LENGTH_DELIMITED -> input.readByteArray()
                else -> { input.skipField(tag); Unit }
            }
        }
    }

    private fun message(write: (CodedOutputStream) -> Unit): ByteArray {
        val bytes = ByteArrayOutputStream()
        CodedOutputStream.newInstance(bytes).also(write).flush()
        return bytes.toByteArray()
    }

    /** Answers one ToRadio message (the FromRadio reply, or null); a BLE radio takes them unframed. */
    fun handle(toRadio: ByteArray): ByteArray? {
        val top = fields(toRadio)
        if (top[3] != null) {
            // want_config_id: FromRadio.my_info carrying my_node_num.
            return message { out -> out.writeByteArray(3, message { it.writeUInt32(1, nodeNumber) }) }
        }
        val packet = (top[1] as? ByteArray)?.let(::fields) ?: return null
        val data = (packet[4] as? ByteArray)?.let(::fields) ?: return null
        if ((data[1] as? Long)?.toInt() != ADMIN_PORT) return null
        val admin = fields(data[2] as? ByteArray ?: return null)
        return when {
            (admin[5] as? Long)?.toInt() == SESSIONKEY_CONFIG -> {
                val reply = message { it.writeByteArray(101, passkey) }
                val answer = message { it.writeEnum(1, ADMIN_PORT); it.writeByteArray(2, reply) }
                val meshPacket = message { it.writeFixed32(1, nodeNumber); it.writeFixed32(2, nodeNumber); it.writeByteArray(4, answer) }
                message { it.writeByteArray(2, meshPacket) }
            }
            !(admin[101] as? ByteArray).contentEquals(passkey) -> null
            admin[33] != null -> {
                val settings = fields(fields(admin[33] as ByteArray)[2] as ByteArray)
                channel = ByteString.copyFrom(settings[3] as ByteArray).toStringUtf8() to
                    Base64.getEncoder().encodeToString(settings[2] as ByteArray)
                println("[meshtastic-radio] channel set: ${channel?.first} key ${channel?.second}")
                null
            }
            admin[34] != null -> {
                // Config is a one-of: as a radio parses it, the last part written is the one set.
                fields(admin[34] as ByteArray).entries.lastOrNull()?.let { (part, bytes) ->
                    config[part] = fields(bytes as ByteArray)
                    println("[meshtastic-radio] config part $part set")
                }
                null
            }
            else -> null
        }
    }

    private companion object {
        const val ADMIN_PORT = 6
        const val SESSIONKEY_CONFIG = 8
    }
}
