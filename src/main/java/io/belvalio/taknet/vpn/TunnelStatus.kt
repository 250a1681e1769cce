/*
 * Whether MeshVpnService holds an established VPN interface; AppViewModel mirrors it into the UI.
 */
package io.belvalio.taknet.vpn

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object TunnelStatus {
    internal val mutableActive = MutableStateFlow(false)
    val active: StateFlow<Boolean> = mutableActive
}
