/*
 * Result of sign-in calls: a session token plus the user's details.
 */
package io.belvalio.taknet.data.model

data class AuthResponse(
    val token: String,
    val user: AuthUser
)
