/*
 * Body for resendSignup, carrying the email of the pending sign-up whose code is sent again.
 */
package io.belvalio.taknet.data.model

data class ResendSignupRequest(val email: String)
