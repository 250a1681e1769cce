/*
 * Calls connectTunnel on the held MainActivity whenever this no-argument callback runs.
 */
package io.belvalio.taknet

internal class MainActivityOnCreate1_2_14_1
public constructor(
    private val activity: MainActivity,
) : Function0<Unit> {
    public override fun invoke() {
        activity.connectTunnel()
    }
}
