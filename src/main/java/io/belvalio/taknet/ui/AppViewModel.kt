/*
 * Holds the UI state for account, room and tunnel screens and runs the server actions behind them.
 * Most public actions go through request, which sets loading, runs the work on the IO dispatcher,
 * and turns failures into an error message. It also clears the session when the server rejects the
 * user's bearer token. refreshAccountInternal is the central reconciliation step: it reads the
 * account, stores or clears the active room, recovers a WireGuard config that carries the private
 * key, and picks the invite. State is one MutableStateFlow replaced by copy, with the lasting copy
 * kept in sessions; a polling loop and a purchase watcher both reuse that refresh.
 */
package io.belvalio.taknet.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import io.belvalio.taknet.R
import io.belvalio.taknet.TakNetApplication
import io.belvalio.taknet.data.api.ApiErrors
import io.belvalio.taknet.data.api.RoomActions
import io.belvalio.taknet.data.api.SignupFlow
import io.belvalio.taknet.data.model.ChangePasswordRequest
import io.belvalio.taknet.data.model.CreateTeamRequest
import io.belvalio.taknet.data.model.DeviceSummary
import io.belvalio.taknet.data.model.ExternalDeviceRequest
import io.belvalio.taknet.data.model.ForgotPasswordRequest
import io.belvalio.taknet.data.model.GiftCodeRequest
import io.belvalio.taknet.data.model.GoogleAuthRequest
import io.belvalio.taknet.data.model.InvitePayload
import io.belvalio.taknet.data.model.JoinTeamRequest
import io.belvalio.taknet.data.model.MeResponse
import io.belvalio.taknet.data.model.RekeyRequest
import io.belvalio.taknet.data.model.ResetPasswordRequest
import io.belvalio.taknet.data.model.TeamInfo
import io.belvalio.taknet.mesh.MeshSyncManager
import io.belvalio.taknet.mesh.MeshtasticTransport
import io.belvalio.taknet.qr.QrEncoder
import io.belvalio.taknet.vpn.MeshVpnService
import io.belvalio.taknet.vpn.TunnelStatus
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast throws ClassCastException unless the manifest's application class is
     * TakNetApplication, which owns the shared sessions store and API client.
     */
    private val app = application as TakNetApplication
    internal val sessions = app.sessions
    internal val api = app.api
    private val roomActions = RoomActions(api)
    internal val signup = SignupFlow(api)
    /**
     * Serializes recoverTunnelConfig so concurrent refreshes (poll loop, quiet refresh, requests)
     * do not each generate and register a different key pair.
     */
    private val recoveryLock = Mutex()
    /**
     * Team ids whose closure or removal has already been reported. It is a concurrent set because
     * refreshes run on both the main and IO dispatchers.
     */
    private val acknowledgedClosures = ConcurrentHashMap.newKeySet<String>()
    /**
     * Seeded from stored session data so a restarted app shows the last known room before the
     * first network refresh completes.
     */
    internal val mutableState = MutableStateFlow(
        AppUiState(
            team = sessions.team(),
            invite = sessions.invite(),
            isHost = sessions.isHost(),
            externalDeviceConfigs = sessions.team()?.let(sessions::externalDeviceConfigs).orEmpty()
        )
    )
    val state: StateFlow<AppUiState> = mutableState.asStateFlow()

    /**
     * Set by the UI through setForeground. It picks the poll interval and lets polling continue
     * without a tunnel while a room is shown.
     */
    private val inForeground = MutableStateFlow(false)

    fun setForeground(foreground: Boolean) { inForeground.value = foreground }

init {
        // Mirrors the global tunnel status into the UI state for the lifetime of the view model.
        viewModelScope.launch { TunnelStatus.active.collect { active ->
            mutableState.update { it.copy(tunnelActive = active) }
        } }
        // Only refresh at startup when a token is stored; without one, api.me would just fail.
        if (sessions.token() != null) refreshAccount()
        // Periodic account refresh; polls faster while the app is in the foreground.
        viewModelScope.launch {
            while (true) {
                // Foreground polls every 5 s and background every 10 s; the interval is re-read
                // each iteration, so a foreground change applies after the current wait.
                delay(if (inForeground.value) FOREGROUND_POLL_MS else BACKGROUND_POLL_MS)
                // A failed poll is logged and the loop keeps going; only cancellation (view model
                // cleared) ends it.
                if (shouldPollAccount()) try {
                    refreshAccountInternal()
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    Log.w(TAG, "Account poll failed", error)
                }
            }
        }
    }

    /**
     * Polling needs a token and no running request. It then runs while the tunnel is up, or while
     * the app is visible with a room loaded. Example: foreground, no room, tunnel down → no poll.
     */
    private fun shouldPollAccount(): Boolean {
        val state = mutableState.value
        return sessions.token() != null && !state.loading &&
            (state.tunnelActive || (inForeground.value && state.team != null))
    }

/**
 * register selects sign-up versus sign-in inside authenticateOperation; errors surface through
 * request.
 */
fun authenticate(email: String, password: String, callsign: String, register: Boolean) = request {
        authenticateOperation(register, email, password, callsign)
    }

    fun verifySignup(code: String) = request {
        try {
            // On success the returned token is stored before the refresh, because api.me needs it.
            val response = signup.verify(code)
            sessions.saveToken(response.token)
            refreshAccountInternal()
        } finally {
            // Runs on success and failure alike, so the screen follows whatever pending sign-up
            // state SignupFlow keeps after verify.
            mutableState.value = mutableState.value.copy(pendingSignup = signup.pending)
        }
    }

    fun resendSignupCode() = request {
        val pending = signup.resend()
        mutableState.value = mutableState.value.copy(
            info = app.getString(R.string.signup_code_resent),
            pendingSignup = pending
        )
    }

    fun cancelSignup() {
        // Local only: drops the pending sign-up and clears any messages without contacting the
        // server.
        signup.cancel()
        mutableState.value = mutableState.value.copy(error = null, info = null, pendingSignup = null)
    }

    fun refreshAccount() = request { refreshAccountInternal() }

    /** Best-effort background refresh; failures are only logged and never shown. */
    fun refreshQuietly() {
        // Skipped while a request is loading, so it never races the refresh a request is already
        // doing.
        if (sessions.token() == null || mutableState.value.loading) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                refreshAccountInternal()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.w(TAG, "Quiet refresh failed", error)
            }
        }
    }

    fun googleSignIn(idToken: String, callsign: String?) = request {
        // A blank callsign is sent as null rather than as an empty string.
        val response = api.googleAuth(GoogleAuthRequest(idToken, callsign?.takeIf { it.isNotBlank() }))
        sessions.saveToken(response.token)
        refreshAccountInternal()
    }

    fun requestPasswordReset(email: String, onSent: () -> Unit) = request(onSent) {
        val response = api.forgotPassword(ForgotPasswordRequest(email.trim()))
        // This call returns a raw Response, so a non-2xx status is turned into an HttpException
        // here; request then shows the error and onSent is not called.
        if (!response.isSuccessful) throw HttpException(response)
    }

    fun resetPassword(email: String, code: String, newPassword: String, onDone: () -> Unit) = request(onDone) {
        val response = api.resetPassword(ResetPasswordRequest(email.trim(), code.trim(), newPassword))
        // A reset returns a fresh token that replaces the old one before the account is reloaded.
        sessions.saveToken(response.token)
        refreshAccountInternal()
        mutableState.value = mutableState.value.copy(
            info = app.getString(R.string.password_reset_success)
        )
    }

    fun changePassword(currentPassword: String, newPassword: String, onDone: () -> Unit) = request(onDone) {
        val response = api.changePassword(ChangePasswordRequest(currentPassword, newPassword))
        // The server issues a new token on password change; storing it keeps the user signed in.
        sessions.saveToken(response.token)
        mutableState.value = mutableState.value.copy(
            info = app.getString(R.string.password_changed)
        )
    }

/**
 * Reconciles local state with the account: no active team clears the room, otherwise the team is
 * sanitized, given a usable tunnel config and saved with the host's invite. Callers must handle
 * the thrown errors.
 */
internal suspend fun refreshAccountInternal() {
        val user = try {
            api.me()
        } catch (error: HttpException) {
            // Called before rethrowing so a rejected token signs the user out even when the caller
            // only logs the failure.
            clearExpiredSession(error)
            throw error
        }
        val previousTeam = sessions.team()
        val activeTeam = user.active_team
        if (activeTeam == null) {
            // The server reports no room, so the tunnel is stopped before local room data is
            // wiped.
            MeshVpnService.stop(app)
            sessions.clearTeam()
            val closureNotice = roomClosureNotice(user, previousTeam)
            mutableState.update { it.copy(
                user = user,
                team = null,
                invite = null,
                isHost = false,
                videoEndpoints = emptyMap(),
                externalDeviceConfigs = emptyMap(),
                tunnelActive = false,
                roomNotice = closureNotice ?: it.roomNotice
            ) }
            return
        }
        // The stored config is reused only for the same team and only if it already holds a
        // PrivateKey line; otherwise it is recovered.
        val privateConfig = sessions.tunnelConfig()
            ?.takeIf { previousTeam?.team_id == activeTeam.team_id && "PrivateKey" in it }
        val safeTeam = sanitize(activeTeam)
        // A failed recovery leaves the config empty, so the team is still saved and shown, just
        // without a working tunnel config.
        val config = privateConfig ?: try {
            recoverTunnelConfig(safeTeam)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Log.w(TAG, "Tunnel config recovery failed", error)
            ""
        }
        val configuredTeam = safeTeam.copy(wireguard_config = config)
        // Only the host keeps or receives an invite for the room.
        val host = safeTeam.role == "owner" || (previousTeam?.team_id == safeTeam.team_id && sessions.isHost())
        // A saved invite is kept only by the host and only when it belongs to this team.
        val savedInvite = sessions.invite().takeIf { host && it?.t == safeTeam.team_id }
        val serverInvite = activeTeam.invite_token.takeIf { host && !it.isNullOrBlank() }
        // Example: saved k "abc", server "abc" → saved kept; server "xyz" → new v1 payload; server
        // blank or non-host → saved invite, which is null for non-hosts.
        val invite = if (serverInvite == null || savedInvite?.k == serverInvite) {
            savedInvite
        } else {
            InvitePayload(v = 1, t = safeTeam.team_id, k = serverInvite, n = safeTeam.name)
        }
        sessions.saveTeam(configuredTeam, config, invite, host)
        // Backfills the stored private key from the config when none is saved yet.
        if (sessions.privateKey() == null) extractPrivateKey(config)?.let(sessions::savePrivateKey)
        val endpoints = defaultIngest(safeTeam.team_id, safeTeam.subnet_octet)
        mutableState.update { it.copy(
            user = user,
            team = configuredTeam.copy(room_ttl_hours = user.room_ttl_hours),
            invite = invite,
            isHost = host,
            videoEndpoints = endpoints,
            externalDeviceConfigs = sessions.externalDeviceConfigs(configuredTeam)
        ) }
    }

/**
 * The key pair is made on the device: only the public key goes to the server, and the private key
 * is spliced into the returned config.
 */
fun createTeam(name: String, callsign: String) = request {
        val keyPair = KeyPair()
        val privateKey = keyPair.privateKey.toBase64()
        // Saved before the API call, so the key is already stored when recovery later needs it,
        // even if creation fails.
        sessions.savePrivateKey(privateKey)
        val created = try {
            api.createTeam(CreateTeamRequest(name, callsign, keyPair.publicKey.toBase64()))
        } catch (error: HttpException) {
            // On 409 the refresh may reveal an existing room. If it does, the call ends as
            // success; if not, the original 409 is raised.
            if (error.code() != 409) throw error
            runCatching { refreshAccountInternal() }
            if (mutableState.value.team == null) throw error
            return@request
        }
        // Rejects a config without an [Interface] section or with default routes before anything
        // is saved.
        val configuration = addPrivateKey(created.team.wireguard_config, privateKey)
        val team = sanitize(created.team).copy(
            room_ttl_hours = mutableState.value.user?.room_ttl_hours ?: 6,
            role = "owner",
            lora_channel_name = created.meshtastic?.channel_name.orEmpty(),
            lora_psk_base64 = created.meshtastic?.psk_base64.orEmpty()
        )
        // Uses the server's QR payload when given, else builds a v1 invite from the team's own
        // token.
        val invite = created.qr_payload ?: InvitePayload(v = 1, t = team.team_id, k = team.invite_token.orEmpty(), n = team.name)
        sessions.saveTeam(team.copy(wireguard_config = configuration), configuration, invite, true)
        mutableState.value = mutableState.value.copy(
            team = team.copy(wireguard_config = configuration),
            invite = invite,
            isHost = true,
            videoEndpoints = created.video_ingest
        )
        // A final refresh reconciles the locally built team with the server's view.
        refreshAccountInternal()
    }

fun joinTeam(teamId: String, inviteToken: String, callsign: String) = request {
        val keyPair = KeyPair()
        val privateKey = keyPair.privateKey.toBase64()
        sessions.savePrivateKey(privateKey)
        val joined = api.joinTeam(JoinTeamRequest(teamId, inviteToken, callsign, keyPair.publicKey.toBase64()))
        val configuration = addPrivateKey(joined.team.wireguard_config, privateKey)
        val team = sanitize(joined.team).copy(
            room_ttl_hours = mutableState.value.user?.room_ttl_hours ?: 0,
            role = "member",
            lora_channel_name = joined.meshtastic?.channel_name.orEmpty(),
            lora_psk_base64 = joined.meshtastic?.psk_base64.orEmpty()
        )
        // Members never hold an invite and are stored as non-host.
        sessions.saveTeam(team.copy(wireguard_config = configuration), configuration, null, false)
        mutableState.value = mutableState.value.copy(
            team = team.copy(wireguard_config = configuration),
            invite = null,
            isHost = false
        )
        refreshAccountInternal()
    }

fun joinInvite(rawValue: String, callsign: String) {
        // An unreadable QR value sets an error without starting a request or touching the loading
        // flag.
        val invite = QrEncoder.decodeInvite(rawValue)
        if (invite == null) {
            mutableState.value = mutableState.value.copy(error = app.getString(R.string.qr_invalid))
            return
        }
        joinTeam(invite.t, invite.k, callsign)
    }

fun redeemGiftCode(code: String) = request {
        val result = api.redeemCode(GiftCodeRequest(code))
        mutableState.value = mutableState.value.copy(
            info = app.getString(R.string.minutes_added, result.video_minutes_added)
        )
        refreshAccountInternal()
    }

fun addExternalDevice(label: String) = request {
        val team = requireNotNull(mutableState.value.team)
        val device = api.addExternalDevice(team.team_id, ExternalDeviceRequest(label))
        // The new device is appended locally so the list updates without a full refresh.
        val updated = team.copy(external_devices = team.external_devices.orEmpty() + DeviceSummary(device.id, device.label, device.assigned_ip))
        // Each device's QR payload is stored per team and device id, then read back into the state
        // below.
        sessions.saveExternalDeviceConfig(team.team_id, device.id, device.qr_payload)
        saveUpdatedTeam(updated)
        mutableState.value = mutableState.value.copy(
            team = updated,
            info = app.getString(R.string.device_created),
            externalDeviceConfigs = sessions.externalDeviceConfigs(updated)
        )
    }

fun removeExternalDevice(deviceID: String) = request {
        val team = requireNotNull(mutableState.value.team)
        api.removeExternalDevice(team.team_id, deviceID)
        // Filters by device id; an unknown id leaves the list unchanged after the server call
        // succeeds.
        val updated = team.copy(external_devices = team.external_devices.orEmpty().filterNot { it.id == deviceID })
        saveUpdatedTeam(updated)
        mutableState.value = mutableState.value.copy(team = updated, externalDeviceConfigs = sessions.externalDeviceConfigs(updated))
    }

fun regenerateExternalDevice(deviceID: String) = request {
        val team = requireNotNull(mutableState.value.team)
        // Rekeying changes only the device's keys, so the team is unchanged and only the stored
        // config is replaced.
        val device = roomActions.rekeyExternalDevice(team.team_id, deviceID)
        sessions.saveExternalDeviceConfig(team.team_id, device.id, device.qr_payload)
        mutableState.value = mutableState.value.copy(
            info = app.getString(R.string.device_qr_regenerated),
            externalDeviceConfigs = sessions.externalDeviceConfigs(team)
        )
    }

fun kickMember(memberID: String) = request {
        val team = requireNotNull(mutableState.value.team)
        api.kickMember(team.team_id, memberID)
        // Removes the member locally by membership id after the server accepts the kick.
        val updated = team.copy(members = team.members.orEmpty().filterNot { it.id == memberID })
        saveUpdatedTeam(updated)
        mutableState.value = mutableState.value.copy(team = updated)
    }

fun syncRadio(transport: MeshtasticTransport) = request {
        val team = requireNotNull(mutableState.value.team)
        val profile = mutableState.value.user?.meshtastic_profile.orEmpty().mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
        // Missing channel name, key or profile are passed as empty strings.
        MeshSyncManager().sync(transport, team.lora_channel_name, team.lora_psk_base64, profile)
        mutableState.value = mutableState.value.copy(info = app.getString(R.string.sync_success))
    }

fun leaveTeam() = request {
        val team = requireNotNull(mutableState.value.team)
        // The thrown IllegalStateException is reported through request like any other failure.
        check(!mutableState.value.isHost) { "Room owners cannot leave their own room" }
        // Finds this user's membership id in the team's list; if it is absent the generic error
        // message is raised.
        val memberId = team.members.orEmpty().firstOrNull { it.user_id == mutableState.value.user?.id }?.id
            ?: error(app.getString(R.string.error_generic))
        roomActions.leave(team.team_id, memberId)
        MeshVpnService.stop(app)
        sessions.clearTeam()
        mutableState.value = mutableState.value.copy(
            team = null,
            invite = null,
            isHost = false,
            videoEndpoints = emptyMap(),
            externalDeviceConfigs = emptyMap()
        )
    }

fun endRoom() = request {
        val team = requireNotNull(mutableState.value.team)
        check(mutableState.value.isHost) { "Only the room owner can end the room" }
        roomActions.close(team.team_id)
        // Mark the closure as seen so the refresh below does not report it again;
        // a failed refresh leaves the local cleanup in place.
        acknowledgedClosures += team.team_id
        MeshVpnService.stop(app)
        sessions.clearTeam()
        mutableState.value = mutableState.value.copy(
            team = null,
            invite = null,
            isHost = false,
            videoEndpoints = emptyMap(),
            info = app.getString(R.string.room_ended),
            externalDeviceConfigs = emptyMap()
        )
        // A failed refresh is ignored because the room is already closed locally; only
        // cancellation is rethrown.
        runCatching { refreshAccountInternal() }
            .exceptionOrNull()?.let { if (it is CancellationException) throw it }
    }

fun dismissRoomNotice() {
        mutableState.value = mutableState.value.copy(roomNotice = null)
    }

/**
 * Returns a message to show once for a lost room, or null.
 */
private fun roomClosureNotice(
        user: MeResponse,
        previousTeam: TeamInfo?
    ): String? {
        val closed = user.last_closed_team
        if (closed != null && closed.team_id.isNotBlank()) {
            // Report each closure only once, and never the owner's own close.
            if (!acknowledgedClosures.add(closed.team_id)) return null
            if (closed.closed_reason == "owner_closed" && closed.role == "owner") return null
            // Example: closed_reason "ttl_expired" for room "Alpha" → room_closed_ttl filled with
            // "Alpha"; unknown reasons use the generic text.
            val reason = when (closed.closed_reason) {
                "owner_closed" -> R.string.room_closed_owner
                "user_deleted", "user_banned", "admin_closed" -> R.string.room_closed_admin
                "ttl_expired" -> R.string.room_closed_ttl
                "grace_expired" -> R.string.room_closed_grace
                "idle_closed" -> R.string.room_closed_idle
                else -> R.string.room_closed_generic
            }
            return app.getString(reason, closed.name)
        }
        // Without a closure record, report the cached room as removed, once.
        val removed = previousTeam?.takeIf { acknowledgedClosures.add(it.team_id) }
        return removed?.let { app.getString(R.string.room_removed, it.name) }
    }

fun signOut() {
        // Stops any purchase polling first, because it would otherwise keep refreshing.
        cancelPurchaseWatch()
        // The tunnel belongs to the signed-out user's room, so it stops with the session.
        MeshVpnService.stop(app)
        sessions.clear()
        acknowledgedClosures.clear()
        // Resets all fields to defaults except tunnelActive, which is copied from the live tunnel
        // status.
        mutableState.value = AppUiState(tunnelActive = TunnelStatus.active.value)
    }

    fun tunnelConfiguration(): String? = sessions.tunnelConfig()

    fun currentTeam(): TeamInfo? = mutableState.value.team

    fun clearMessages() {
        mutableState.value = mutableState.value.copy(info = null, error = null)
    }

    /** For status messages produced outside a request. */
    fun showMessage(message: String) {
        mutableState.value = mutableState.value.copy(info = message)
    }

    fun showError(message: String) {
        // Clearing info keeps a success and an error message from being shown together.
        mutableState.value = mutableState.value.copy(error = message, info = null)
    }

    private var purchaseWatch: Job? = null

    /**
     * Polls the account until the subscription period or video balance changes,
     * then reports the purchase. Gives up after PURCHASE_WATCH_MS or when signed out.
     */
    fun watchForPurchase() {
        // Snapshot of period end and video balance; null when the account is not loaded.
        val before = mutableState.value.user?.let { it.current_period_end to it.video_minutes_balance }
        // Only one watch runs at a time; starting again restarts the 10-minute window.
        purchaseWatch?.cancel()
        purchaseWatch = viewModelScope.launch(Dispatchers.IO) {
            val deadline = System.currentTimeMillis() + PURCHASE_WATCH_MS
            while (System.currentTimeMillis() < deadline) {
                // The expression is the elapsed time: 3 s polls for the first minute, then 15 s.
                // Example: 90 s elapsed → 15 s wait.
                delay(if (System.currentTimeMillis() - deadline + PURCHASE_WATCH_MS < 60_000L) PURCHASE_POLL_MS else PURCHASE_SLOW_POLL_MS)
                // Signing out clears the token, which ends the watch.
                if (sessions.token() == null) return@launch
                try {
                    refreshAccountInternal()
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    // A failed refresh is retried on the next tick until the deadline.
                    continue
                }
                val now = mutableState.value.user?.let { it.current_period_end to it.video_minutes_balance }
                // Any loaded value that differs from the snapshot counts. If the snapshot was
                // null, any loaded account counts.
                if (now != null && now != before) {
                    showMessage(app.getString(R.string.purchase_applied))
                    return@launch
                }
            }
        }
    }

    fun cancelPurchaseWatch() {
        purchaseWatch?.cancel()
        purchaseWatch = null
    }

    /**
     * Persists a changed team while keeping the stored config, invite and current host flag.
     */
    private fun saveUpdatedTeam(team: TeamInfo) {
        val config = sessions.tunnelConfig().orEmpty()
        sessions.saveTeam(team, config, sessions.invite(), mutableState.value.isHost)
    }

/**
 * Returns a config with the private key for the team, or "" when it cannot be rebuilt; rekey
 * errors other than 404 and 405 are thrown.
 */
private suspend fun recoverTunnelConfig(team: TeamInfo): String = recoveryLock.withLock {
        // Another caller may have recovered the config while this one waited for the lock.
        sessions.tunnelConfig()?.takeIf { "PrivateKey" in it && sessions.team()?.team_id == team.team_id }?.let { return@withLock it }
        // Reuse the stored private key when it still parses.
        val privateKey = sessions.privateKey()?.let { value ->
            runCatching { Key.fromBase64(value) }.getOrNull()
        }
        // Without a parseable stored key a new pair is made; the server rekey registers its public
        // key.
        val pair = privateKey?.let(::KeyPair) ?: KeyPair()
        val encodedPrivate = pair.privateKey.toBase64()
        // Stored before the rekey call so the local key and the one sent to the server match.
        sessions.savePrivateKey(encodedPrivate)
        val serverConfig = try {
            api.rekeyMember(team.team_id, RekeyRequest(pair.publicKey.toBase64())).wireguard_config
        } catch (error: HttpException) {
            // Without the rekey route (404/405), a stored key can still rebuild
            // the tunnel config locally.
            if (error.code() != 404 && error.code() != 405) throw error
            // The local rebuild needs the existing key, edge public key and assigned IP; otherwise
            // no config is produced.
            if (privateKey == null || team.edge_public_key.isBlank() || team.assigned_ip.isBlank()) return@withLock ""
            """
            [Interface]
            Address = ${team.assigned_ip}/24
            MTU = 1380

            [Peer]
            PublicKey = ${team.edge_public_key}
            Endpoint = ${team.edge_endpoint}
            AllowedIPs = 10.100.${team.subnet_octet}.0/24
            PersistentKeepalive = 25
            """.trimIndent() + "\n"
        }
        // The server's config or the local template both pass the same validation and key
        // insertion.
        addPrivateKey(serverConfig, encodedPrivate)
    }

/**
 * Example: a line "PrivateKey = abc=" gives "abc=", because only the first '=' splits the line.
 */
private fun extractPrivateKey(config: String): String? =
        config.lineSequence().map(String::trim).firstOrNull { it.startsWith("PrivateKey") }
            ?.substringAfter("=")?.trim()

/**
 * Replaces null fields with empty values and defaults status to "active" and role to "member", so
 * later code can read them without null checks.
 */
private fun sanitize(team: TeamInfo) = team.copy(
        team_id = team.team_id.orEmpty(),
        name = team.name.orEmpty(),
        edge_public_key = team.edge_public_key.orEmpty(),
        edge_endpoint = team.edge_endpoint.orEmpty(),
        assigned_ip = team.assigned_ip.orEmpty(),
        allowed_ips = team.allowed_ips.orEmpty(),
        wireguard_config = team.wireguard_config.orEmpty(),
        status = team.status ?: "active",
        role = team.role ?: "member",
        lora_channel_name = team.lora_channel_name.orEmpty(),
        lora_psk_base64 = team.lora_psk_base64.orEmpty(),
        members = team.members.orEmpty(),
        external_devices = team.external_devices.orEmpty()
    )

/**
 * Example: "[Interface]\nAddress = …" becomes "[Interface]\nPrivateKey = K\nAddress = …"; only the
 * first [Interface] is changed.
 */
private fun addPrivateKey(serverConfig: String, privateKey: String): String {
        require("[Interface]" in serverConfig) { "Server returned an invalid WireGuard configuration" }
        // Any full-tunnel route, IPv4 or IPv6, makes the config fail, so the tunnel never carries
        // all traffic.
        require("0.0.0.0/0" !in serverConfig && "::/0" !in serverConfig) { "Default routes are not allowed" }
        return serverConfig.replaceFirst("[Interface]", "[Interface]\nPrivateKey = $privateKey")
    }

private fun defaultIngest(teamId: String, subnet: Int): Map<String, String> {
        val mediaHost = "10.100.$subnet.1"
        val compact = teamId.replace("-", "")
        return mapOf(
            "rtmp" to "rtmp://$mediaHost:1935/$compact",
            "rtsp" to "rtsp://$mediaHost:8554/$compact",
            "srt" to "srt://$mediaHost:8890?streamid=publish:$compact",
            "webrtc" to "http://$mediaHost:8889/$compact/whip"
        )
    }

/**
 * Runs operation on IO, then onSuccess on the main dispatcher; loading is reset in every outcome,
 * and errors become a user message.
 */
private fun request(onSuccess: (() -> Unit)? = null, operation: suspend () -> Unit) {
        viewModelScope.launch {
            // Clears old messages at the start so a stale message is not shown with the new
            // result.
            mutableState.update { it.copy(loading = true, error = null, info = null) }
            try {
                withContext(Dispatchers.IO) { operation() }
                onSuccess?.invoke()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.e(TAG, "TakNet request failed", error)
                val sessionMessage = clearExpiredSession(error)
                mutableState.update { it.copy(error = sessionMessage ?: ApiErrors.message(app, error)) }
            } finally {
                mutableState.update { it.copy(loading = false) }
            }
        }
    }

/**
 * Returns a message only when it cleared the session; otherwise null, and state is unchanged.
 */
private fun clearExpiredSession(error: Throwable): String? {
        val http = error as? HttpException ?: return null
        val call = http.response()?.raw()?.request ?: return null
        val path = call.url.encodedPath
        // A 401 without a bearer header, such as a failed sign-in, never clears the session.
        val noUserBearer = call.header("Authorization").isNullOrBlank()
        val message = when {
            // A ban clears the session whatever the status code or path.
            ApiErrors.isBanned(http) -> app.getString(R.string.error_account_banned)
            // A 401 with a bearer on auth routes or the password route is an action failure, such
            // as a wrong current password, so the session is kept.
            http.code() == 401 && !noUserBearer && path.startsWith("/api/v1/auth/") -> return null
            http.code() == 401 && !noUserBearer && path.endsWith("/api/v1/me/password") -> return null
            http.code() == 401 && !noUserBearer -> app.getString(R.string.session_expired)
            else -> return null
        }
        MeshVpnService.stop(app)
        cancelPurchaseWatch()
        sessions.clear()
        // Replaces the whole state, dropping user and room, and keeps only the message and live
        // tunnel status.
        mutableState.value = AppUiState(error = message, tunnelActive = TunnelStatus.active.value)
        return message
    }

    companion object {
        private const val TAG = "TakNet"
        private const val FOREGROUND_POLL_MS = 5_000L
        private const val BACKGROUND_POLL_MS = 10_000L
        private const val PURCHASE_POLL_MS = 3_000L
        private const val PURCHASE_SLOW_POLL_MS = 15_000L
        /**
         * Ten minutes in milliseconds, the limit for one purchase watch.
         */
        private const val PURCHASE_WATCH_MS = 10 * 60_000L
    }
}
