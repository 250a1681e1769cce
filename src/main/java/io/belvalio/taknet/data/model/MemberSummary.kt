/*
 * Summarises one team member; every field has a default, and last_seen may be null.
 */
package io.belvalio.taknet.data.model

data class MemberSummary(
    val id: String = "",
    val user_id: String = "",
    val callsign: String = "",
    val assigned_ip: String = "",
    val role: String = "member",
    val online: Boolean = false,
    val last_seen: String? = null,
)
