/*
 * Details of the signed-in user, carried inside AuthResponse alongside the token.
 */
package io.belvalio.taknet.data.model

data class AuthUser(
    val id: String,
    val email: String,
    val display_name: String,
    val preferred_lang: String
)
