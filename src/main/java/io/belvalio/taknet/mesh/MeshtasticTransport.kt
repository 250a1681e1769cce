/*
 * Common radio link contract: connect first, then exchange serialized ToRadio and FromRadio byte
 * records.
 *
 * Shared helpers for the radio transports. serialFrame wraps an outgoing message in a four-byte
 * header. readSerialFrame and the USB readers scan incoming bytes for the same two marker bytes,
 * decode the high-byte-first length and collect that many payload bytes before a deadline. protobuf
 * builds a message by letting the caller write fields into a CodedOutputStream, then returns the
 * flushed bytes.
 */
package io.belvalio.taknet.mesh

import com.google.protobuf.CodedOutputStream
import com.hoho.android.usbserial.driver.UsbSerialPort
import java.io.ByteArrayOutputStream
import java.io.InputStream

interface MeshtasticTransport : AutoCloseable {
    val displayName: String
    suspend fun connect()
    suspend fun sendToRadio(serializedToRadio: ByteArray)
    suspend fun receiveFromRadio(timeoutMillis: Int = IO_TIMEOUT_MS): ByteArray
    override fun close()
}

fun serialFrame(message: ByteArray): ByteArray {
    require(message.size <= MAX_SERIAL_FRAME) { "Meshtastic message exceeds serial frame limit" }
    // The length is stored high byte first, as the Meshtastic stream protocol reads it, so a
    // 300-byte message gets a header ending in 0x01, 0x2C.
    return byteArrayOf(0x94.toByte(), 0xC3.toByte(), (message.size ushr 8).toByte(), message.size.toByte()) + message
}

internal fun readSerialFrame(input: InputStream, timeoutMillis: Int): ByteArray {
    val deadline = System.currentTimeMillis() + timeoutMillis
    var previous = -1
    // The loop tracks the previous byte so the two-byte marker is found anywhere in the stream,
    // skipping stray bytes before it.
    while (System.currentTimeMillis() < deadline) {
        val current = input.read()
        if (previous == 0x94 && current == 0xC3) {
            val hi = input.read()
            val lo = input.read()
            require(lo >= 0 && hi >= 0) { "Unexpected end of Meshtastic serial frame" }
            val size = lo or (hi shl 8)
            require(size in 1..MAX_SERIAL_FRAME) { "Invalid Meshtastic serial frame length" }
            return ByteArray(size).also { buffer ->
                var offset = 0
                // A read may return fewer bytes than asked for, so the loop continues until the
                // buffer is full.
                while (offset < size) {
                    val read = input.read(buffer, offset, size - offset)
                    check(read >= 0) { "Unexpected end of Meshtastic serial frame" }
                    offset += read
                }
            }
        }
        previous = current
    }
    error("Timed out waiting for the Wi-Fi radio")
}

internal fun readSerialByte(port: UsbSerialPort, timeoutMillis: Int): Int {
    val out = ByteArray(1)
    return if (port.read(out, timeoutMillis) == 1) out[0].toInt() and 0xFF else -1
}

internal fun readSerialBytes(port: UsbSerialPort, count: Int, deadline: Long): ByteArray {
    val out = ByteArray(count)
    var offset = 0
    while (offset < count && System.currentTimeMillis() < deadline) {
        val scratch = ByteArray(count - offset)
        val read = port.read(scratch, remainingTimeout(deadline))
        if (read > 0) {
            scratch.copyInto(out, offset, 0, read)
            offset += read
        }
    }
    require(offset == count) { "Timed out reading the USB radio frame" }
    return out
}

/**
 * The result is raised to at least one millisecond, so a spent deadline still yields a positive
 * timeout.
 */
internal fun remainingTimeout(deadline: Long): Int =
    (deadline - System.currentTimeMillis()).toInt().coerceAtLeast(1)

fun protobuf(block: (CodedOutputStream) -> Unit): ByteArray {
    val buffer = ByteArrayOutputStream()
    val out = CodedOutputStream.newInstance(buffer)
    block(out)
    out.flush()
    return buffer.toByteArray()
}

internal const val CONNECT_TIMEOUT_MS = 8_000
internal const val IO_TIMEOUT_MS = 5_000
internal const val BLE_TIMEOUT_MS = 20_000L
internal const val MAX_SERIAL_FRAME = 8_192
