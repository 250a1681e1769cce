/*
 * Wraps AppViewModel.verifySignup as a String callback; the code argument is passed through as
 * received.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class VerifySignupCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(code: String) {
        viewModel.verifySignup(code)
    }
}
