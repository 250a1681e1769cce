/*
 * Binds AppViewModel.dismissRoomNotice to a no-argument callback so it can be handed out as a
 * plain function.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class DismissRoomNoticeCallback(
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.dismissRoomNotice()
    }
}
