/*
 * Shadows UsbDeviceConnection so serial traffic reaches the companion's radio. The first bulk
 * transfer on a connection starts a daemon thread that serves the radio from a pipe fed by OUT
 * transfers. The radio's output goes byte by byte into a queue that IN transfers drain. Claims,
 * releases, control transfers and close report success and do nothing else.
 */
package io.belvalio.taknet

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.MeshtasticRadioStandIn

/**
 * The test host's USB cable to a radio: each opened connection carries bulk OUT transfers to
 * [radio] and bulk IN transfers back from it, as a CDC serial radio does.
 */
@Implements(UsbDeviceConnection::class)
class ShadowRadioUsbConnection {
    private val toRadio = PipedOutputStream()
    private val fromRadio = LinkedBlockingQueue<Byte>()
    /**
     * Created once per connection, on first use. The radio is taken at that moment, so reassigning
     * the companion's radio later does not reach this connection, and a failure inside serve just
     * ends the thread.
     */
    private val serving by lazy {
        val input = PipedInputStream(toRadio, 16_384)
        val target = radio
        thread(isDaemon = true) {
            runCatching { target.serve(input, object : OutputStream() { override fun write(b: Int) = fromRadio.put(b.toByte()) }) }
        }
    }

    @Implementation fun claimInterface(usbInterface: UsbInterface, force: Boolean) = true
    @Implementation fun releaseInterface(usbInterface: UsbInterface) = true
    @Implementation fun close() = Unit
    @Implementation
    fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int) = length

    @Implementation
    fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
        serving
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
            toRadio.write(buffer, 0, length)
            toRadio.flush()
            return length
        }
        // Waits up to timeout only for the first byte, returning 0 if none came, then takes only
        // bytes already queued: with 3 waiting and length 64 it returns 3.
        buffer[0] = fromRadio.poll(timeout.toLong(), TimeUnit.MILLISECONDS) ?: return 0
        var count = 1
        while (count < length) buffer[count] = fromRadio.poll()?.also { count++ } ?: break
        return count
    }

    companion object {
        var radio = MeshtasticRadioStandIn()
    }
}
