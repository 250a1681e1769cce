/*
 * One decoded protobuf field; only varint and length-delimited payloads are kept.
 */
package io.belvalio.taknet.mesh

internal data class ProtoField(
    val number: Int,
    val wireType: Int,
    val varint: Long? = null,
    val bytes: ByteArray? = null,
)
