/*
 * Keeps session state in encrypted shared preferences: the access token, the active team and
 * invite as Gson JSON, tunnel config, host flag, WireGuard private key, per-device tunnel configs
 * and the display currency. Team and invite reads that fail to parse return null. Per-device
 * configs use keys built from a prefix, team id and device id. saveTeam prunes device entries for
 * devices no longer in the team, and clearTeam drops all of them. clear wipes everything except
 * the display currency, which is picked from the locale on first use and then saved.
 */
package io.belvalio.taknet.data.store

import android.content.Context
import android.content.res.Resources
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import io.belvalio.taknet.data.model.InvitePayload
import io.belvalio.taknet.data.model.TeamInfo

class EncryptedSessionStore(context: Context) {
    private val gson = Gson()
    /**
     * Keys are encrypted deterministically with AES256-SIV, so lookups by key still work. Values
     * use AES256-GCM under a master key.
     */
    private val preferences = EncryptedSharedPreferences.create(
        context,
        "taknet_session",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    fun token(): String? = preferences.getString(KEY_TOKEN, null)
    fun saveToken(value: String) = preferences.edit().putString(KEY_TOKEN, value).apply()

    fun saveTeam(team: TeamInfo, tunnelConfig: String, invite: InvitePayload?, isHost: Boolean) {
        // Drop cached configs for devices that are no longer in the team.
        val liveKeys = team.external_devices.map { deviceConfigKey(team.team_id, it.id) }.toSet()
        // Pruning and the new team share one editor, so both land in a single apply.
        val editor = preferences.edit()
        preferences.all.keys
            .filter { it.startsWith(KEY_DEVICE_CONFIG_PREFIX) && it !in liveKeys }
            .forEach { editor.remove(it) }
        editor
            .putString(KEY_TEAM, gson.toJson(team))
            .putString(KEY_TUNNEL_CONFIG, tunnelConfig)
            .putString(KEY_INVITE, invite?.let { gson.toJson(it) })
            .putBoolean(KEY_IS_HOST, isHost)
            .apply()
    }

    /**
     * Malformed JSON yields null instead of throwing.
     */
    fun team(): TeamInfo? = preferences.getString(KEY_TEAM, null)?.let {
        runCatching { gson.fromJson(it, TeamInfo::class.java) }.getOrNull()
    }
    fun tunnelConfig(): String? = preferences.getString(KEY_TUNNEL_CONFIG, null)
    fun invite(): InvitePayload? = preferences.getString(KEY_INVITE, null)?.let {
        runCatching { gson.fromJson(it, InvitePayload::class.java) }.getOrNull()
    }
    fun isHost(): Boolean = preferences.getBoolean(KEY_IS_HOST, false)

    /** The stored WireGuard private key, or null if none was saved. */
    fun privateKey(): String? = preferences.getString(KEY_PRIVATE_KEY, null)
    /**
     * Uses commit, so the write is synchronous and reports success, unlike the apply calls
     * elsewhere.
     */
    fun savePrivateKey(value: String): Boolean = preferences.edit().putString(KEY_PRIVATE_KEY, value).commit()

    /** Cached tunnel config per external device, keyed by device id; blank entries are skipped. */
    fun externalDeviceConfigs(team: TeamInfo): Map<String, String> =
        team.external_devices.mapNotNull { device ->
            preferences.getString(deviceConfigKey(team.team_id, device.id), null)?.takeIf { it.isNotBlank() }?.let { device.id to it }
        }.toMap()

    fun saveExternalDeviceConfig(teamID: String, deviceID: String, config: String) {
        // The team id is part of the key, so the same device id under two teams does not collide.
        preferences.edit().putString(deviceConfigKey(teamID, deviceID), config).apply()
    }

    fun clearTeam() {
        val editor = preferences.edit()
        // The access token and display currency are kept.
        preferences.all.keys.filter { it.startsWith(KEY_DEVICE_CONFIG_PREFIX) }.forEach { editor.remove(it) }
        editor.remove(KEY_TEAM).remove(KEY_TUNNEL_CONFIG).remove(KEY_INVITE).remove(KEY_IS_HOST).remove(KEY_PRIVATE_KEY).apply()
    }

    fun clear() {
        // Read before wiping so the choice survives.
        val currency = preferences.getString(KEY_DISPLAY_CURRENCY, null)
        // The inner apply is Kotlin's scope function on the editor. The trailing apply() writes
        // it. An editor's clear runs before its puts, so the currency is restored.
        preferences.edit().clear().apply {
            if (currency != null) putString(KEY_DISPLAY_CURRENCY, currency)
        }.apply()
    }

    /** The user's chosen currency, or null if they haven't decided yet. */
    fun displayCurrency(): String? =
        preferences.getString(KEY_DISPLAY_CURRENCY, null)?.takeIf { it in DISPLAY_CURRENCIES }

    fun saveDisplayCurrency(code: String) {
        // A code outside the set, such as "EUR", throws IllegalArgumentException.
        require(code in DISPLAY_CURRENCIES) { "unsupported display currency $code" }
        preferences.edit().putString(KEY_DISPLAY_CURRENCY, code).apply()
    }

    /**
     * Returns the currency to show prices in, detecting a default from the device
     * locale on first use and from then on always the user's saved choice.
     */
    fun resolveDisplayCurrency(): String = displayCurrency() ?: defaultDisplayCurrency().also(::saveDisplayCurrency)

    /** THB for a Thai locale, USD otherwise. */
    private fun defaultDisplayCurrency(): String {
        // Reads the primary system locale's country. A missing country becomes "" and falls to
        // USD.
        val country = Resources.getSystem().configuration.locales[0]?.country.orEmpty()
        // "th" also matches, since case is ignored.
        return if (country.equals("TH", ignoreCase = true)) CURRENCY_THB else CURRENCY_USD
    }

    private fun deviceConfigKey(teamID: String, deviceID: String): String =
        "$KEY_DEVICE_CONFIG_PREFIX$teamID:$deviceID"

    companion object {
        private const val KEY_TOKEN = "access_token"
        private const val KEY_TEAM = "active_team"
        private const val KEY_TUNNEL_CONFIG = "wireguard_config"
        private const val KEY_INVITE = "team_invite"
        private const val KEY_IS_HOST = "is_host"
        private const val KEY_PRIVATE_KEY = "wireguard_private_key"
        /**
         * All per-device entries are found by scanning keys for this prefix.
         */
        private const val KEY_DEVICE_CONFIG_PREFIX = "external_device_config:"
        private const val KEY_DISPLAY_CURRENCY = "display_currency"

        const val CURRENCY_THB = "THB"
        const val CURRENCY_USD = "USD"

        /** Currencies that may be chosen for display. */
        private val DISPLAY_CURRENCIES = setOf(CURRENCY_THB, CURRENCY_USD)
    }
}
