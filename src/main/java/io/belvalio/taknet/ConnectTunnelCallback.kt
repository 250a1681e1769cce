/*
 * Calls connectTunnel on the held MainActivity whenever this no-argument callback runs.
 */
package io.belvalio.taknet

internal class ConnectTunnelCallback(
    private val activity: MainActivity,
) : Function0<Unit> {
    override fun invoke() {
        activity.connectTunnel()
    }
}
