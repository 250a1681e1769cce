/*
 * Describes a closed team; every field has a default, and role defaults to member.
 */
package io.belvalio.taknet.data.model

data class ClosedTeamInfo(
    val team_id: String = "",
    val name: String = "",
    val closed_reason: String = "",
    val closed_at: String? = null,
    val role: String = "member",
)
