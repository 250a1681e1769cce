/*
 * Body for stripeCheckout, naming the product SKU to purchase.
 */
package io.belvalio.taknet.data.model

data class CheckoutRequest(val sku: String)
