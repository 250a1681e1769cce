/*
 * Body for changePassword, sending the current password alongside the new one.
 */
package io.belvalio.taknet.data.model

data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String
)
