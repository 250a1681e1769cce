package io.belvalio.taknet.data.api

/** A signup awaiting confirmation. */
data class PendingSignup(
    val email: String,
    val displayName: String,
    val expiresAtMs: Long,
    val resendAllowedAtMs: Long,
)
