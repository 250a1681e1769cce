/*
 * Exposes AppViewModel.leaveTeam as a no-argument callback bound to one view model.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class LeaveTeamCallback(
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.leaveTeam()
    }
}
