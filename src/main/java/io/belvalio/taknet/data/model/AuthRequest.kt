package io.belvalio.taknet.data.model

/** Login or registration credentials; display_name and callsign are optional. */
data class AuthRequest(
    val email: String,
    val password: String,
    val display_name: String? = null,
    val callsign: String? = null
)
