/*
 * Pairs channel_name with psk_base64, and both are empty strings unless given.
 */
package io.belvalio.taknet.data.model

data class MeshtasticBundle(
    val channel_name: String = "",
    val psk_base64: String = "",
)
