/*
 * Pairs order and product ids with pass day and video minute counts.
 */
package io.belvalio.taknet.data.model

data class GoogleVerifyResponse(
    val order_id: String,
    val product_id: String,
    val pass_days: Int,
    val video_minutes_added: Int,
)
