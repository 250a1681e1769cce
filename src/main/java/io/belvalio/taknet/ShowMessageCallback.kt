/*
 * Passes each message string to AppViewModel.showMessage, fitting the Function1<String, Unit>
 * callback shape.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class ShowMessageCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(message: String) {
        viewModel.showMessage(message)
    }
}
