/*
 * Runs endRoom on the captured AppViewModel each time this callback is invoked.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class MainActivityOnCreate1_2_21_1
public constructor(
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    public override fun invoke() {
        viewModel.endRoom()
    }
}
