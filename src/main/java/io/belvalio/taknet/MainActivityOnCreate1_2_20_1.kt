/*
 * Exposes AppViewModel.leaveTeam as a no-argument callback bound to one view model.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class MainActivityOnCreate1_2_20_1
public constructor(
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    public override fun invoke() {
        viewModel.leaveTeam()
    }
}
