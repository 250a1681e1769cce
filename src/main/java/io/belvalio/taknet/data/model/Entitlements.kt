/*
 * Holds plan tier, limits and balances; only `current_period_end` is nullable, and no field has a
 * default.
 */
package io.belvalio.taknet.data.model

data class Entitlements(
    val plan_tier: String,
    val max_team_members: Int,
    val room_ttl_hours: Int,
    val max_external_devices: Int,
    val video_minutes_balance: Int,
    val current_period_end: String?,
    val seconds_remaining: Long,
)
