/*
 * Gift redemption result; every field has a default, so a missing value reads as empty, zero or
 * null.
 */
package io.belvalio.taknet.data.model

data class GiftRedeemResponse(
    val plan_tier: String = "",
    val pass_days: Int = 0,
    val video_minutes_added: Int = 0,
    val current_period_end: String? = null,
)
