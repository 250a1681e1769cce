package io.belvalio.taknet.data.model

/**
 * Decoded form of an invite, using compact single-letter field names.
 */
data class InvitePayload(
    val v: Int,
    val t:  String,
    val k:  String,
    val n:  String,
)
