/*
 * Invokes declineVpnDisclosure on the held MainActivity each time this no-argument callback is
 * called.
 */
package io.belvalio.taknet

internal class MainActivityOnCreate1_2_24_1
public constructor(
    private val activity: MainActivity,
) : Function0<Unit> {
    public override fun invoke() {
        activity.declineVpnDisclosure()
    }
}
