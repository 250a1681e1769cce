/*
 * Forwards a device name to AppViewModel.addExternalDevice, giving that method a one-argument
 * callback shape.
 */
package io.belvalio.taknet

import io.belvalio.taknet.ui.AppViewModel

internal class MainActivityOnCreate1_2_17_1
public constructor(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    public override fun invoke(deviceName: String) {
        viewModel.addExternalDevice(deviceName)
    }
}
