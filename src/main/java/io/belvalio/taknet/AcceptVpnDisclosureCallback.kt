/*
 * Calls acceptVpnDisclosure on the held MainActivity whenever this no-argument callback runs.
 */
package io.belvalio.taknet

internal class AcceptVpnDisclosureCallback(
    private val activity: MainActivity,
) : Function0<Unit> {
    override fun invoke() {
        activity.acceptVpnDisclosure()
    }
}
