/*
 * Request fields for creating a team; `preferred_edge_id` falls back to a fixed default when
 * omitted.
 */
package io.belvalio.taknet.data.model

data class CreateTeamRequest(
    val name: String,
    val callsign: String,
    val wg_public_key: String,
    val preferred_edge_id: String = "th1",
)
