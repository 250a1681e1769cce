/*
 * Body for forgotPassword, carrying the account email a reset code is sent to.
 */
package io.belvalio.taknet.data.model

data class ForgotPasswordRequest(val email: String)
