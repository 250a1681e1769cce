/*
 * Bundles the team id, invite token, callsign and wg public key for a team join.
 */
package io.belvalio.taknet.data.model

data class JoinTeamRequest(
    val team_id: String,
    val invite_token: String,
    val callsign: String,
    val wg_public_key: String,
)
