/*
 * Reply to stripeCheckout, holding the checkout URL as a string.
 */
package io.belvalio.taknet.data.model

data class CheckoutResponse(val checkout_url: String)
