/*
 * The room tunnel: builds the VpnService interface from the room's WireGuard configuration
 * (addresses, DNS and the peers' allowed IPs) and reports it through TunnelStatus. The WireGuard
 * data plane itself is not part of this app.
 */
package io.belvalio.taknet.vpn

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor

class MeshVpnService : VpnService() {
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val config = intent?.getStringExtra(EXTRA_CONFIG)
        if (config.isNullOrBlank()) {
            stopSelf()
            return START_NOT_STICKY
        }
        tunnel?.close()
        val builder = Builder().setSession(intent.getStringExtra(EXTRA_NAME) ?: "taknet")
        for ((key, value) in entries(config)) {
            for (item in value.split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
                when (key) {
                    "Address" -> cidr(item).let { (ip, bits) -> builder.addAddress(ip, bits) }
                    "AllowedIPs" -> cidr(item).let { (ip, bits) -> builder.addRoute(ip, bits) }
                    "DNS" -> builder.addDnsServer(item)
                }
            }
        }
        tunnel = builder.establish()
        TunnelStatus.mutableActive.value = tunnel != null
        return START_STICKY
    }

    override fun onDestroy() {
        tunnel?.close()
        tunnel = null
        TunnelStatus.mutableActive.value = false
        super.onDestroy()
    }

    override fun onRevoke() {
        stopSelf()
    }

    companion object {
        private const val EXTRA_CONFIG = "config"
        private const val EXTRA_NAME = "name"

        /** Starts the tunnel for [config]; VpnService.prepare must have been granted. */
        fun start(context: Context, name: String, config: String) {
            context.startService(
                Intent(context, MeshVpnService::class.java).putExtra(EXTRA_NAME, name).putExtra(EXTRA_CONFIG, config),
            )
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, MeshVpnService::class.java))
            TunnelStatus.mutableActive.value = false
        }

        /** The "Key = value" lines of a WireGuard configuration. */
        internal fun entries(config: String): List<Pair<String, String>> = config.lines()
            .map { it.substringBefore('#').trim() }
            .filter { '=' in it && !it.startsWith("[") }
            .map { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

        private fun cidr(value: String): Pair<String, Int> {
            val ip = value.substringBefore('/')
            return ip to (value.substringAfter('/', "").toIntOrNull() ?: if (':' in ip) 128 else 32)
        }
    }
}
