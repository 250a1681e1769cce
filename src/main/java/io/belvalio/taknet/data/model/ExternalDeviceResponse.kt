/*
 * External device record with its assigned IP, WireGuard config and QR payload; every field is
 * required.
 */
package io.belvalio.taknet.data.model

data class ExternalDeviceResponse(
    val id: String,
    val label: String,
    val assigned_ip: String,
    val wireguard_config: String,
    val qr_payload: String,
)
