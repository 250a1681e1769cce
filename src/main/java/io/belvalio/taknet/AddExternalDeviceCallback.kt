/*
 * Forwards a device name to AppViewModel.addExternalDevice, giving that method a one-argument
 * callback shape.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class AddExternalDeviceCallback(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(deviceName: String) {
        viewModel.addExternalDevice(deviceName)
    }
}
