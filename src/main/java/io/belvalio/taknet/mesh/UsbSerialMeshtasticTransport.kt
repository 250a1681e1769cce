/*
 * Finds a USB serial radio with the usb-serial driver library and opens it in connect. The port
 * and device connection it keeps are shared state that sendToRadio, receiveFromRadio and close all
 * depend on. Sends go through serialFrame. Receives scan the port byte by byte for the frame
 * marker and then read the payload with readSerialBytes, all under one deadline.
 */
package io.belvalio.taknet.mesh

import android.content.Context
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Meshtastic transport over a USB serial radio. It requires Android USB
 * permission, opens the first port of the first driver at 115200 8N1 and
 * exchanges framed ToRadio/FromRadio protobuf records.
 */
class UsbSerialMeshtasticTransport(context: Context) : MeshtasticTransport {
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    override val displayName = "USB serial"
    /**
     * The connection and port are set together, only after the port has opened and been
     * configured; null means disconnected.
     */
    private var connection: UsbDeviceConnection? = null
    private var port: UsbSerialPort? = null

    override suspend fun connect() {
        val driver = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager).firstOrNull()
            ?: error("No USB serial radio was found")
        check(usbManager.hasPermission(driver.device)) { "Grant USB permission and retry" }
        val openConnection = usbManager.openDevice(driver.device) ?: error("Could not open USB radio")
        val candidatePort = driver.ports.firstOrNull()
            ?: error("USB radio has no serial port")
        // If opening or configuring fails, the port and device connection are released before the
        // error is rethrown, and both fields stay null.
        try {
            candidatePort.open(openConnection)
            candidatePort.setParameters(115_200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE)
        } catch (error: Exception) {
            runCatching { candidatePort.close() }
            openConnection.close()
            throw error
        }
        connection = openConnection
        port = candidatePort
    }

    override suspend fun sendToRadio(serializedToRadio: ByteArray) {
        val candidatePort = checkNotNull(port) { "USB radio is not connected" }
        // Framing is shared with the TCP transport.
        candidatePort.write(serialFrame(serializedToRadio), IO_TIMEOUT_MS)
    }

    override suspend fun receiveFromRadio(timeoutMillis: Int): ByteArray = withContext(Dispatchers.IO) {
        val candidatePort = checkNotNull(port) { "USB radio is not connected" }
        // One deadline covers the marker search, the length bytes and the payload, so each read
        // gets only the time left.
        val deadline = System.currentTimeMillis() + timeoutMillis
        var previous = -1
        while (System.currentTimeMillis() < deadline) {
            val current = readSerialByte(candidatePort, remainingTimeout(deadline))
            if (previous == 0x94 && current == 0xC3) {
                val high = readSerialByte(candidatePort, remainingTimeout(deadline))
                val low = readSerialByte(candidatePort, remainingTimeout(deadline))
                // The length is read high byte then low, matching serialFrame, so 0x01, 0x2C gives
                // 300.
                val size = low or (high shl 8)
                require(size in 1..MAX_SERIAL_FRAME) { "Invalid Meshtastic serial frame length" }
                return@withContext readSerialBytes(candidatePort, size, deadline)
            }
            previous = current
        }
        error("Timed out waiting for the USB radio")
    }

    /**
     * Each close is isolated so that a failure closing the port still closes the connection, and
     * clearing both fields lets connect run again.
     */
    override fun close() {
        runCatching { port?.close() }
        runCatching { connection?.close() }
        port = null
        connection = null
    }
}
