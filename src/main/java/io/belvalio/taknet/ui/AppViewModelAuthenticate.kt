/*
 * Either starts a signup or logs in, then records the outcome in view-model state or the saved
 * session.
 */
package io.belvalio.taknet.ui

import io.belvalio.taknet.data.model.AuthRequest

internal suspend fun AppViewModel.authenticateOperation(register: Boolean, email: String, password: String, callsign: String) {
    if (register) {
        val pending = signup.start(email, password, callsign)
        // Registration ends here with a pending signup and saves no token.
        mutableState.value = mutableState.value.copy(pendingSignup = pending)
    } else {
        val response = api.login(AuthRequest(email, password, callsign, callsign))
        sessions.saveToken(response.token)
        refreshAccountInternal()
    }
}
