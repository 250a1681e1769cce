/*
 * Talks to a radio over TCP. connect opens a socket with an eight-second connect timeout and a
 * five-second read timeout. Sends write serialFrame output to the socket, and receives decode
 * frames from its input stream through readSerialFrame.
 */
package io.belvalio.taknet.mesh

import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WifiTcpMeshtasticTransport(
    private val host: String,
    private val port: Int = 4403,
) : MeshtasticTransport {
    override val displayName = "Wi-Fi TCP"
    private var socket: Socket? = null
    private var input: InputStream? = null

    override suspend fun connect() {
        // Blank hosts and ports outside the valid TCP range are rejected before any socket is
        // created.
        require(host.isNotBlank() && port in 1..65_535)
        val candidate = Socket()
        candidate.tcpNoDelay = true
        // A failed connect closes the socket before the error goes on.
        try {
            candidate.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
        } catch (error: Exception) {
            candidate.close()
            throw error
        }
        candidate.soTimeout = IO_TIMEOUT_MS
        socket = candidate
        input = candidate.getInputStream()
    }

    override suspend fun sendToRadio(serializedToRadio: ByteArray) {
        val output = checkNotNull(socket) { "Wi-Fi radio is not connected" }.getOutputStream()
        output.write(serialFrame(serializedToRadio))
        output.flush()
    }

    override suspend fun receiveFromRadio(timeoutMillis: Int): ByteArray = withContext(Dispatchers.IO) {
        readSerialFrame(checkNotNull(input) { "Wi-Fi radio is not connected" }, timeoutMillis)
    }

    override fun close() {
        runCatching { socket?.close() }
        // Clearing both fields makes later sends and receives fail as not connected.
        socket = null; input = null
    }
}
