/*
 * Bundles the email, code and new password for a password reset; all three are required.
 */
package io.belvalio.taknet.data.model

data class ResetPasswordRequest(val email: String, val code: String, val new_password: String)
