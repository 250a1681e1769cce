/*
 * Carries an email, a verification code and a password as one value.
 */
package io.belvalio.taknet.data.model

data class VerifySignupRequest(val email: String, val code: String, val password: String)
