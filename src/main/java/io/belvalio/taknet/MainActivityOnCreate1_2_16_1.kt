/*
 * Exposes AppViewModel.kickMember as a String callback, forwarding the member id unchanged on
 * every call.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class MainActivityOnCreate1_2_16_1
public constructor(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    public override fun invoke(memberId: String) {
        viewModel.kickMember(memberId)
    }
}
