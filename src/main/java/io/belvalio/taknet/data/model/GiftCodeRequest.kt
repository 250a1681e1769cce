/*
 * Body for redeemCode, carrying the gift code to redeem.
 */
package io.belvalio.taknet.data.model

data class GiftCodeRequest(val code: String)
