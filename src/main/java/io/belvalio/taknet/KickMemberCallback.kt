/*
 * Exposes AppViewModel.kickMember as a String callback, forwarding the member id unchanged on
 * every call.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class KickMemberCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(memberId: String) {
        viewModel.kickMember(memberId)
    }
}
