/*
 * Turns AppViewModel.showMessage into a one-argument String callback, passing each message through
 * unchanged.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class MainActivityOnCreate1_1_1_1
public constructor(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    public override fun invoke(message: String) {
        viewModel.showMessage(message)
    }
}
