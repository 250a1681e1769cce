/*
 * Google sign-in request carrying an ID token; `callsign` is optional and defaults to null.
 */
package io.belvalio.taknet.data.model

data class GoogleAuthRequest(
    val id_token: String,
    val callsign: String? = null,
)
