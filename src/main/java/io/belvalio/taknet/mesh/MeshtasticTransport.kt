/*
 * Common radio link contract: connect first, then exchange serialized ToRadio and FromRadio byte
 * records.
 */
package io.belvalio.taknet.mesh

interface MeshtasticTransport : AutoCloseable {
    val displayName: String
    suspend fun connect()
    suspend fun sendToRadio(serializedToRadio: ByteArray)
    suspend fun receiveFromRadio(timeoutMillis: Int = 5_000): ByteArray
    override fun close()
}
