/*
 * Describes one team as Gson reads it: identity, WireGuard tunnel settings, status and expiry
 * times, the caller's role, LoRa channel settings, members and external devices. Because every
 * field has a default, a missing key yields an empty string, zero, null or an empty list.
 */
package io.belvalio.taknet.data.model

import com.google.gson.annotations.SerializedName

data class TeamInfo(
    // Accepts either "team_id" or "id" from the server
    @SerializedName(value = "team_id", alternate = ["id"])
    val team_id: String = "",
    val name: String = "",
    val subnet_octet: Int = 0,
    val invite_token: String? = null,
    val edge_public_key: String = "",
    val edge_endpoint: String = "",
    val assigned_ip: String = "",
    val allowed_ips: String = "",
    val wireguard_config: String = "",
    val status: String = "active",
    val expires_at: String? = null,
    val grace_expires_at: String? = null,
    val room_ttl_hours: Int = 0,
    val role: String = "member",
    val lora_channel_name: String = "",
    val lora_psk_base64: String = "",
    val members: List<MemberSummary> = emptyList(),
    val external_devices: List<DeviceSummary> = emptyList(),
)
