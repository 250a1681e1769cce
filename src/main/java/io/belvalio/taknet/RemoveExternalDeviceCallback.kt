/*
 * Passes a device id to AppViewModel.removeExternalDevice each time this String callback is
 * invoked.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class RemoveExternalDeviceCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(deviceId: String) {
        viewModel.removeExternalDevice(deviceId)
    }
}
