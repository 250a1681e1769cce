/*
 * Adapts AppViewModel.authenticate to a four-argument callback that forwards email, password,
 * display name and the signUp flag in exactly that order.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class AuthenticateCallback(
    private val viewModel: AppViewModel,
) : Function4<String, String, String, Boolean, Unit> {
    override fun invoke(email: String, password: String, displayName: String, signUp: Boolean) {
        viewModel.authenticate(email, password, displayName, signUp)
    }
}
