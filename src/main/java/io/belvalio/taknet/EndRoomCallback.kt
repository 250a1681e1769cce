/*
 * Runs endRoom on the captured AppViewModel each time this callback is invoked.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class EndRoomCallback(
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.endRoom()
    }
}
