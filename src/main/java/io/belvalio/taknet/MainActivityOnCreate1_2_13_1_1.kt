/*
 * Passes each message string to AppViewModel.showMessage, fitting the Function1<String, Unit>
 * callback shape.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class MainActivityOnCreate1_2_13_1_1
public constructor(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    public override fun invoke(message: String) {
        viewModel.showMessage(message)
    }
}
