/*
 * Turns AppViewModel.regenerateExternalDevice into a String callback that forwards the device id
 * unchanged.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class RegenerateExternalDeviceCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(deviceId: String) {
        viewModel.regenerateExternalDevice(deviceId)
    }
}
