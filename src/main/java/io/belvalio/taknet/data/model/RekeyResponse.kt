/*
 * Carries the WireGuard configuration text from a rekey reply, empty by default.
 */
package io.belvalio.taknet.data.model

data class RekeyResponse(
    val wireguard_config: String = ""
)
