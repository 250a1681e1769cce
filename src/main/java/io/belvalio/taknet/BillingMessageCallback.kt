/*
 * Turns AppViewModel.showMessage into a one-argument String callback, passing each message through
 * unchanged.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class BillingMessageCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(message: String) {
        viewModel.showMessage(message)
    }
}
