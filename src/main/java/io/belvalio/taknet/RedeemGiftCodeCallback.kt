/*
 * Exposes AppViewModel.redeemGiftCode as a String callback; each call passes the code straight
 * through.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class RedeemGiftCodeCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(code: String) {
        viewModel.redeemGiftCode(code)
    }
}
