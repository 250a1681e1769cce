/*
 * Pairs a product id with a purchase token for verification; both fields are required.
 */
package io.belvalio.taknet.data.model

data class GoogleVerifyRequest(
    val product_id: String,
    val purchase_token: String,
)
