/*
 * Stand-in for usb-serial-for-android's UsbSerialPort (the library is not served here): a serial
 * port over a USB device's bulk endpoints, as CDC-ACM radios expose it.
 */
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.io.IOException

class UsbSerialPort internal constructor(private val usbInterface: UsbInterface) {
    private var connection: UsbDeviceConnection? = null
    private var input: UsbEndpoint? = null
    private var output: UsbEndpoint? = null

    fun open(connection: UsbDeviceConnection) {
        if (!connection.claimInterface(usbInterface, true)) throw IOException("Could not claim the serial interface")
        val endpoints = (0 until usbInterface.endpointCount).map(usbInterface::getEndpoint)
            .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
        input = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_IN } ?: throw IOException("No bulk input endpoint")
        output = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT } ?: throw IOException("No bulk output endpoint")
        this.connection = connection
    }

    /** CDC-ACM SET_LINE_CODING: baud rate, stop bits, parity and data bits. */
    fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {
        // Any stop-bit value other than STOPBITS_1 is sent as two stop bits; the library also has
        // a 1.5 stop-bit setting, which this stub lacks.
        val coding = byteArrayOf(
            baudRate.toByte(), (baudRate shr 8).toByte(), (baudRate shr 16).toByte(), (baudRate shr 24).toByte(),
            (if (stopBits == STOPBITS_1) 0 else 2).toByte(), parity.toByte(), dataBits.toByte(),
        )
        open().controlTransfer(0x21, 0x20, 0, usbInterface.id, coding, coding.size, 5_000)
    }

    fun write(data: ByteArray, timeoutMillis: Int) {
        val sent = open().bulkTransfer(output, data, data.size, timeoutMillis)
        if (sent != data.size) throw IOException("USB write failed")
    }

    /** Bytes read into [buffer], or 0 when nothing arrived in time. */
    fun read(buffer: ByteArray, timeoutMillis: Int): Int =
        open().bulkTransfer(input, buffer, buffer.size, timeoutMillis).coerceAtLeast(0)

    /**
     * Only releases the interface; the library's close also closes the UsbDeviceConnection.
     */
    fun close() {
        connection?.releaseInterface(usbInterface)
        connection = null
    }

    private fun open(): UsbDeviceConnection = connection ?: throw IOException("Port is not open")

    companion object {
        const val STOPBITS_1 = 1
        const val PARITY_NONE = 0
    }
}
