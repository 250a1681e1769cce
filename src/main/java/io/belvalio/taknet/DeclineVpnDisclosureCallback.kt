/*
 * Invokes declineVpnDisclosure on the held MainActivity each time this no-argument callback is
 * called.
 */
package io.belvalio.taknet

internal class DeclineVpnDisclosureCallback(
    private val activity: MainActivity,
) : Function0<Unit> {
    override fun invoke() {
        activity.declineVpnDisclosure()
    }
}
