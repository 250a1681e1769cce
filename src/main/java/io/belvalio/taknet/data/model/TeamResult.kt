/*
 * Groups a team with an optional invite, mesh bundle, member id and video ingest map, all
 * defaulted.
 */
package io.belvalio.taknet.data.model

data class TeamResult(
    val team: TeamInfo = TeamInfo(),
    val qr_payload: InvitePayload? = null,
    val video_ingest: Map<String, String> = emptyMap(),
    val meshtastic: MeshtasticBundle? = null,
    val member_id: String? = null
)
