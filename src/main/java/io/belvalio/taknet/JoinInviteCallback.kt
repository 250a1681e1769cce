/*
 * Forwards an invite code and a display name, in that order, to AppViewModel.joinInvite as a
 * two-argument String callback.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class JoinInviteCallback(
    private val viewModel: AppViewModel,
) : Function2<String, String, Unit> {
    override fun invoke(inviteCode: String, displayName: String) {
        viewModel.joinInvite(inviteCode, displayName)
    }
}
