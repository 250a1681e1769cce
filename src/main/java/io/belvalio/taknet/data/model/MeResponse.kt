/*
 * Holds the account profile as a data class in which every property has a default, so an instance
 * can be built with no arguments.
 */
package io.belvalio.taknet.data.model

data class MeResponse(
    val id: String = "",
    val email: String = "",
    val display_name: String = "",
    val preferred_lang: String = "en",
    val has_password: Boolean = true,
    val plan_tier: String = "squad",
    val max_team_members: Int = 0,
    val room_ttl_hours: Int = 0,
    val max_external_devices: Int = 0,
    val video_minutes_balance: Int = 0,
    val video_seconds_remaining: Long? = null,
    val current_period_end: String? = null,
    val seconds_remaining: Long = 0,
    val video_live: Boolean = false,
    val live_streams: List<LiveStream> = emptyList(),
    val meshtastic_profile: Map<String, Any?> = emptyMap(),
    val active_team: TeamInfo? = null,
    val last_closed_team: ClosedTeamInfo? = null,
)
