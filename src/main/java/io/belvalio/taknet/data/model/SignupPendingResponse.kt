/*
 * Pending-signup reply with a status and an expiry in seconds, 600 by default.
 */
package io.belvalio.taknet.data.model

data class SignupPendingResponse(val status: String = "", val expires_in_seconds: Int = 600)
