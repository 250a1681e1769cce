/*
 * The app's start: shows ApplicationContent, which routes AppUiState to the sign-in, home, host,
 * member and overlay screens, and holds the actions that need the activity (tunnel, purchase,
 * Google sign-in, display currency, sign-out).
 */
package io.belvalio.taknet

import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.VpnService
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import io.belvalio.taknet.billing.BillingManagerImpl
import io.belvalio.taknet.mesh.BleMeshtasticTransport
import io.belvalio.taknet.mesh.UsbSerialMeshtasticTransport
import io.belvalio.taknet.mesh.WifiTcpMeshtasticTransport
import io.belvalio.taknet.ui.AppUiState
import io.belvalio.taknet.ui.AppViewModel
import io.belvalio.taknet.ui.MeshSyncDialog
import io.belvalio.taknet.ui.RadioTransportChoice
import io.belvalio.taknet.ui.TakNetTheme
import io.belvalio.taknet.ui.VpnDisclosureScreen
import io.belvalio.taknet.ui.account.ChangePasswordScreen
import io.belvalio.taknet.ui.auth.AuthScreen
import io.belvalio.taknet.ui.auth.ForgotPasswordScreen
import io.belvalio.taknet.ui.components.Banner
import io.belvalio.taknet.ui.components.ConfirmDialog
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.ListRow
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.Screen
import io.belvalio.taknet.ui.components.ScreenHeader
import io.belvalio.taknet.ui.components.SecondaryButton
import io.belvalio.taknet.ui.components.TextAction
import io.belvalio.taknet.ui.home.CreateTeamSection
import io.belvalio.taknet.ui.home.SettingsSection
import io.belvalio.taknet.ui.home.StartMode
import io.belvalio.taknet.ui.host.HostDashboardScreen
import io.belvalio.taknet.ui.member.MemberScreenContent
import io.belvalio.taknet.ui.settings.SettingsScreen
import io.belvalio.taknet.ui.store.PassStoreScreen
import io.belvalio.taknet.util.LanguageManager
import io.belvalio.taknet.vpn.MeshVpnService
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val viewModel: AppViewModel by viewModels()
    private val billing = BillingManagerImpl()
    private lateinit var languageManager: LanguageManager
    private var showDisclosure by mutableStateOf(false)
    /**
     * The launcher is registered as a field because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED. Only RESULT_OK reruns connectTunnel; on that
     * second pass VpnService.prepare returns null once the user has granted permission, so the
     * service starts. A cancel leaves the tunnel off and shows nothing.
     */
    private val vpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) connectTunnel()
    }
    private val app get() = application as TakNetApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate so the saved language takes effect before the activity's
        // own setup runs. The instance kept in languageManager is only built afterwards, for the
        // settings screen.
        LanguageManager.apply(this)
        super.onCreate(savedInstanceState)
        languageManager = LanguageManager(this)
        // Runs on each creation so that purchases left unfinished by an earlier session are picked
        // up. Its messages reach the user through the view model.
        billing.recoverPendingPurchases(this, app.api, lifecycleScope, BillingMessageCallback(viewModel))
        val vm = viewModel
        setContent {
            val state by vm.state.collectAsState()
            TakNetTheme {
                // The 26 callbacks follow ApplicationContent's parameter order, which is also the
                // order replay casts them back in. Reordering one list without the other would
                // fail at the casts in replay. The tunnel stop is an inline lambda, and syncRadio
                // and signInWithGoogle are passed as references because they are private to the
                // activity.
                ApplicationContentCall(
                    this, state, AuthenticateCallback(vm), VerifySignupCallback(vm),
                    vm::resendSignupCode, vm::cancelSignup, vm::refreshAccount, vm::requestPasswordReset,
                    vm::resetPassword, vm::changePassword, vm::createTeam, JoinInviteCallback(vm),
                    RedeemGiftCodeCallback(vm), SignOutCallback(this), ShowMessageCallback(vm),
                    ConnectTunnelCallback(this), { MeshVpnService.stop(this) }, KickMemberCallback(vm),
                    AddExternalDeviceCallback(vm), RemoveExternalDeviceCallback(vm), RegenerateExternalDeviceCallback(vm),
                    LeaveTeamCallback(vm), EndRoomCallback(vm), DismissRoomNoticeCallback(vm),
                    AcceptVpnDisclosureCallback(this), DeclineVpnDisclosureCallback(this), ::syncRadio, ::signInWithGoogle,
                    0, 0, 0,
                ).invoke(currentComposer, 0)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The view model is told the app is visible and then refreshed quietly, so each return to
        // the foreground reloads the account without a loading state.
        viewModel.setForeground(true)
        viewModel.refreshQuietly()
    }

    override fun onStop() {
        // The foreground flag is cleared before super.onStop, mirroring onStart, which sets it
        // after super.onStart.
        viewModel.setForeground(false)
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the billing connection that was opened for recovery in onCreate and used by
        // purchase.
        billing.close()
        super.onDestroy()
    }

    /**
     * The choice is saved first and then written into displayCurrency. Because that field is
     * Compose state, the settings and store screens redraw with the new currency.
     */
    fun setDisplayCurrency(currency: String) {
        app.sessions.saveDisplayCurrency(currency)
        displayCurrency.value = currency
    }

    /**
     * Lazy, so app.sessions is read on first use, after the activity is attached to its
     * application, and not while the activity is being constructed.
     */
    private val displayCurrency by lazy { mutableStateOf(app.sessions.resolveDisplayCurrency()) }

    fun signOut() {
        // The VPN tunnel is stopped before the view model signs out, so it does not keep running
        // after the session ends.
        MeshVpnService.stop(this)
        viewModel.signOut()
    }

    fun connectTunnel() {
        // Gate: until the disclosure has been accepted once, this only raises showDisclosure,
        // which makes ApplicationContent show VpnDisclosureScreen. Acceptance stores the flag and
        // calls back in, so the second call passes this check.
        if (!preferences().getBoolean(KEY_DISCLOSURE, false)) {
            showDisclosure = true
            return
        }
        val team = viewModel.currentTeam()
        val config = viewModel.tunnelConfiguration()
        // Both a current team and a tunnel configuration are needed. If either is missing, an
        // error is shown and nothing is started.
        if (team == null || config == null) {
            viewModel.showError(getString(R.string.error_tunnel_missing))
            return
        }
        // VpnService.prepare returns an Intent when the user still has to grant VPN permission.
        // That Intent is launched and its result returns through vpnPermission. A null result
        // means permission is already held, so the service starts at once with the team name and
        // config.
        VpnService.prepare(this)?.let { vpnPermission.launch(it) } ?: MeshVpnService.start(this, team.name, config)
    }

    fun acceptVpnDisclosure() {
        // The flag is stored before connectTunnel is called; otherwise the gate at the top of
        // connectTunnel would show the disclosure again.
        preferences().edit().putBoolean(KEY_DISCLOSURE, true).apply()
        showDisclosure = false
        connectTunnel()
    }

    fun declineVpnDisclosure() {
        // Declining only hides the screen. The flag stays unset, so the next connect attempt asks
        // again.
        showDisclosure = false
    }

    private fun preferences() = getSharedPreferences("taknet_settings", Context.MODE_PRIVATE)

    fun purchase(sku: String) {
        // Purchase results and errors are reported through the view model. watchForPurchase is
        // started right after the billing flow is launched.
        billing.purchase(this, app.api, sku, lifecycleScope, BillingMessageCallback(viewModel), viewModel::showError)
        viewModel.watchForPurchase()
    }

    private fun syncRadio(choice: RadioTransportChoice, address: String) {
        val transport = try { when (choice) {
            RadioTransportChoice.WIFI -> address.substringAfterLast(':', "").toIntOrNull()
                ?.let { WifiTcpMeshtasticTransport(address.substringBeforeLast(':'), it) }
                ?: WifiTcpMeshtasticTransport(address)
            RadioTransportChoice.USB -> UsbSerialMeshtasticTransport(this)
            // getRemoteDevice takes the address upper-cased because Android only accepts
            // upper-case hex in Bluetooth addresses. It throws IllegalArgumentException for a
            // malformed address, which the catch below handles.
            RadioTransportChoice.BLE -> BleMeshtasticTransport(
                this,
                getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(address.uppercase()),
            )
        } } catch (error: IllegalArgumentException) {
            // Any IllegalArgumentException from building a transport shows the sync error and
            // returns before viewModel.syncRadio is reached.
            return viewModel.showError(getString(R.string.sync_error))
        }
        viewModel.syncRadio(transport)
    }

    private fun signInWithGoogle() {
        // setFilterByAuthorizedAccounts(false) offers every Google account on the device, not only
        // those that have signed in to this app before.
        val option = GetGoogleIdOption.Builder().setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID)
            .setFilterByAuthorizedAccounts(false).build()
        // Runs in lifecycleScope because getCredential suspends. The coroutine is cancelled if the
        // activity is destroyed.
        lifecycleScope.launch {
            // The two specific exceptions are subclasses of GetCredentialException, so they must
            // be caught before the general case. A user cancel is ignored silently, a provider
            // configuration problem shows "unavailable", and every other failure shows "failed".
            try {
                val result = CredentialManager.create(this@MainActivity)
                    .getCredential(this@MainActivity, GetCredentialRequest.Builder().addCredentialOption(option).build())
                // Only the ID token from the Google credential is passed on, with null as the
                // second argument.
                viewModel.googleSignIn(GoogleIdTokenCredential.createFrom(result.credential.data).idToken, null)
            } catch (_: GetCredentialCancellationException) {
            } catch (_: GetCredentialProviderConfigurationException) {
                viewModel.showError(getString(R.string.google_sign_in_unavailable))
            } catch (_: GetCredentialException) {
                viewModel.showError(getString(R.string.google_sign_in_failed))
            }
        }
    }

    /** Replays one ApplicationContent call from the captured arguments; [rest] ends with Composer and Int. */
    @Suppress("UNCHECKED_CAST")
    private fun replay(state: AppUiState, rest: Array<out Any?>): Any? {
        // The first 26 entries of rest are the callbacks, in ApplicationContent's parameter order.
        // The entries at indices 26 to 28 are not read here.
        val f = rest.copyOfRange(0, 26)
        val content: @Composable () -> Unit = {
            ApplicationContent(
                state, f[0] as (String, String, String, Boolean) -> Unit, f[1] as (String) -> Unit, f[2] as () -> Unit,
                f[3] as () -> Unit, f[4] as () -> Unit, f[5] as (String, () -> Unit) -> Unit,
                f[6] as (String, String, String, () -> Unit) -> Unit, f[7] as (String, String, () -> Unit) -> Unit,
                f[8] as (String, String) -> Unit, f[9] as (String, String) -> Unit, f[10] as (String) -> Unit,
                f[11] as () -> Unit, f[12] as (String) -> Unit, f[13] as () -> Unit, f[14] as () -> Unit,
                f[15] as (String) -> Unit, f[16] as (String) -> Unit, f[17] as (String) -> Unit, f[18] as (String) -> Unit,
                f[19] as () -> Unit, f[20] as () -> Unit, f[21] as () -> Unit, f[22] as () -> Unit, f[23] as () -> Unit,
                f[24] as (RadioTransportChoice, String) -> Unit, f[25] as () -> Unit,
            )
        }
        (content as (Composer, Int) -> Unit)(rest[29] as Composer, 0)
        // Returns Unit so both companion entry points have a non-null result.
        return Unit
    }

    @Composable
    private fun ApplicationContent(
        state: AppUiState,
        onAuthenticate: (String, String, String, Boolean) -> Unit,
        onVerifySignup: (String) -> Unit,
        onResendCode: () -> Unit,
        onCancelSignup: () -> Unit,
        onRefresh: () -> Unit,
        onRequestPasswordReset: (String, () -> Unit) -> Unit,
        onResetPassword: (String, String, String, () -> Unit) -> Unit,
        onChangePassword: (String, String, () -> Unit) -> Unit,
        onCreateTeam: (String, String) -> Unit,
        onJoinInvite: (String, String) -> Unit,
        onRedeemGiftCode: (String) -> Unit,
        onSignOut: () -> Unit,
        onShowMessage: (String) -> Unit,
        onConnectTunnel: () -> Unit,
        onDisconnectTunnel: () -> Unit,
        onKickMember: (String) -> Unit,
        onAddExternalDevice: (String) -> Unit,
        onRemoveExternalDevice: (String) -> Unit,
        onRegenerateExternalDevice: (String) -> Unit,
        onLeaveTeam: () -> Unit,
        onEndRoom: () -> Unit,
        onDismissRoomNotice: () -> Unit,
        onAcceptVpnDisclosure: () -> Unit,
        onDeclineVpnDisclosure: () -> Unit,
        onSyncRadio: (RadioTransportChoice, String) -> Unit,
        onGoogleSignIn: () -> Unit,
    ) {
        // This is per-composition UI state that is not kept in the view model. Which of these
        // flags is set decides the screen shown by the when below.
        var settingsOpen by remember { mutableStateOf(false) }
        var storeTier by remember { mutableStateOf<String?>(null) }
        var storeOpen by remember { mutableStateOf(false) }
        var changePasswordOpen by remember { mutableStateOf(false) }
        var forgotEmail by remember { mutableStateOf<String?>(null) }
        var syncOpen by remember { mutableStateOf(false) }
        // Kept as a MutableState instead of a delegated var so it can be handed to
        // MemberScreenContent, which sets it. The dialog further down reads it.
        val confirmLeave = remember { mutableStateOf(false) }
        val user = state.user
        val team = state.team
        // Opens the store, optionally on a given tier. StartContent passes null, and the host
        // dashboard passes its own value.
        val openStore: (String?) -> Unit = { storeTier = it; storeOpen = true }
        // A room notice takes priority: while one is present, dismissing clears only the notice.
        // Otherwise the view model's error and info messages are cleared.
        val dismissBanner = { if (state.roomNotice != null) onDismissRoomNotice() else viewModel.clearMessages() }
        when {
            // The branch order is the priority. The disclosure covers everything, then the
            // change-password, settings and store overlays, then the signed-out screens, then
            // start, host or member. For example, with settingsOpen and storeOpen both true,
            // settings is shown.
            showDisclosure -> VpnDisclosureScreen(onAcceptVpnDisclosure, onDeclineVpnDisclosure)
            // The completion lambda closes the screen only when the change succeeds. The trailing
            // lambda is the back action.
            changePasswordOpen -> ChangePasswordScreen(
                state.loading, state.error, { current, new -> onChangePassword(current, new) { changePasswordOpen = false } },
            ) { changePasswordOpen = false }
            settingsOpen -> SettingsScreen(
                languageManager.mode(), displayCurrency.value, user?.has_password ?: false,
                SetLanguageModeCallback(languageManager), SetDisplayCurrencyCallback(this),
                { changePasswordOpen = true },
            ) { settingsOpen = false }
            // The store needs a signed-in user. Closing it also refreshes the account so a new
            // plan shows at once.
            storeOpen && user != null -> PassStoreScreen(
                user.plan_tier, storeTier, displayCurrency.value, USD_PER_THB, state.loading, null,
                state.error ?: state.info, ::purchase, onRedeemGiftCode,
            ) { storeOpen = false; onRefresh() }
            // A pending sign-up is checked before forgotEmail, so an unfinished verification wins
            // over the reset form.
            user == null && state.pendingSignup != null -> VerifySignup(state, onVerifySignup, onResendCode, onCancelSignup)
            user == null && forgotEmail != null -> ForgotPasswordScreen(
                forgotEmail.orEmpty(), state.loading, state.error, onRequestPasswordReset,
                { email, code, password -> onResetPassword(email, code, password) { forgotEmail = null } },
            ) { forgotEmail = null }
            // Choosing "forgot password" sets forgotEmail, which switches to the reset screen on
            // the next pass. Settings can be opened from here without an account.
            user == null -> AuthScreen(state.loading, state.error, onAuthenticate, onGoogleSignIn, { forgotEmail = it }) {
                settingsOpen = true
            }
            // From this branch on, user is non-null, because the branch above catches every null
            // user. The later branches use user directly for that reason.
            team == null -> Screen {
                StartContent(state, onCreateTeam, onJoinInvite, onRedeemGiftCode, { openStore(null) }, { settingsOpen = true }, onSignOut, dismissBanner)
            }
            // Team is also non-null here, and isHost picks the dashboard. The weight(1f) box lets
            // the dashboard take the height left above the sync button.
            state.isHost -> Column(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) { HostDashboardScreen(
                    team, team.members.size, state.invite, team.members, user.max_team_members, team.external_devices,
                    user.max_external_devices, state.videoEndpoints, user.video_seconds_remaining ?: 0, user.live_streams,
                    user.seconds_remaining, state.tunnelActive, false, state.info ?: state.roomNotice, state.error,
                    state.externalDeviceConfigs, user.display_name, onConnectTunnel, onDisconnectTunnel, onKickMember,
                    onAddExternalDevice, onRemoveExternalDevice, onRegenerateExternalDevice, openStore,
                    { settingsOpen = true }, onSignOut, onEndRoom, dismissBanner,
                ) }
                SecondaryButton(stringResource(R.string.sync_radio), { syncOpen = true })
            }
            else -> Screen {
                MemberScreenContent(
                    team, state.error, state.info ?: state.roomNotice, dismissBanner, state.tunnelActive, state.loading,
                    onConnectTunnel, onDisconnectTunnel, user.live_streams, user.id, { settingsOpen = true },
                    user.display_name, onSignOut, confirmLeave,
                )
                SecondaryButton(stringResource(R.string.sync_radio), { syncOpen = true })
            }
        }
        // Drawn after the screen so the dialog sits above whichever branch is shown. Dismissing
        // only clears the flag.
        if (confirmLeave.value) {
            ConfirmDialog(
                stringResource(R.string.leave_team), stringResource(R.string.confirm_leave), stringResource(R.string.leave),
                onLeaveTeam,
            ) { confirmLeave.value = false }
        }
        // The dialog closes before onSyncRadio runs, so a transport error surfaces on the screen
        // beneath it.
        if (syncOpen) MeshSyncDialog({ syncOpen = false }) { choice, address -> syncOpen = false; onSyncRadio(choice, address) }
    }

    @Composable
    private fun VerifySignup(state: AppUiState, onVerify: (String) -> Unit, onResend: () -> Unit, onCancel: () -> Unit) = Screen {
        // The code lives only in this composition. It starts empty each time the verify screen is
        // entered.
        var code by remember { mutableStateOf("") }
        ScreenHeader(stringResource(R.string.signup_verify_title), onCancel)
        ListRow(stringResource(R.string.signup_verify_body), state.pendingSignup?.email)
        FormField(code, { code = it }, stringResource(R.string.signup_code_hint), supportingText = state.error ?: state.info)
        // Verify stays disabled while the code is blank. Resend is disabled during loading so a
        // second request cannot start.
        PrimaryButton(stringResource(R.string.signup_verify_action), { onVerify(code) }, code.isNotBlank(), state.loading)
        TextAction(stringResource(R.string.resend_code), onResend, enabled = !state.loading)
        TextAction(stringResource(R.string.signup_change_email), onCancel)
    }

    @Composable
    private fun ColumnScope.StartContent(
        state: AppUiState,
        onCreateTeam: (String, String) -> Unit,
        onJoinInvite: (String, String) -> Unit,
        onRedeemGiftCode: (String) -> Unit,
        onOpenStore: () -> Unit,
        onOpenSettings: () -> Unit,
        onSignOut: () -> Unit,
        onDismissBanner: () -> Unit,
    ) {
        // NONE shows the choices, CREATE shows the team form, and CODE shows the invite form. Back
        // always returns to NONE.
        var mode by remember { mutableStateOf(StartMode.NONE) }
        val teamName = remember { mutableStateOf("") }
        // Seeded once from the user's display name. It is not updated if the user changes later,
        // and it is shared by the create and join forms, so an edit carries across modes.
        val callsign: MutableState<String> = remember { mutableStateOf(state.user?.display_name.orEmpty()) }
        var code by remember { mutableStateOf("") }
        var gift by remember { mutableStateOf("") }
        // The error is the banner title. A room notice is shown in preference to info as the body.
        Banner(state.error, state.roomNotice ?: state.info, onDismissBanner)
        when (mode) {
            StartMode.NONE -> {
                ListRow(stringResource(R.string.start_team_title), stringResource(R.string.create_team_detail), onClick = { mode = StartMode.CREATE })
                ListRow(stringResource(R.string.join_with_code), stringResource(R.string.join_with_code_detail), onClick = { mode = StartMode.CODE })
                FormField(gift, { gift = it }, stringResource(R.string.gift_code), helper = stringResource(R.string.have_gift_code))
                // Enabled only for a non-blank code while no request is loading.
                SecondaryButton(stringResource(R.string.redeem_code), { onRedeemGiftCode(gift) }, gift.isNotBlank() && !state.loading)
                // If there is no user, StartContent returns here, so the settings section is not
                // drawn.
                SettingsSection(onOpenStore, onOpenSettings, state.user ?: return, onSignOut)
            }
            StartMode.CREATE -> {
                CreateTeamSection(teamName, callsign, onCreateTeam, state.loading)
                TextAction(stringResource(R.string.back), { mode = StartMode.NONE })
            }
            StartMode.CODE -> {
                FormField(code, { code = it }, stringResource(R.string.invite_code))
                FormField(callsign.value, { callsign.value = it }, stringResource(R.string.display_name), helper = stringResource(R.string.callsign_hint))
                PrimaryButton(stringResource(R.string.join_team), { onJoinInvite(code, callsign.value) }, code.isNotBlank(), state.loading)
                TextAction(stringResource(R.string.back), { mode = StartMode.NONE })
            }
        }
    }

    companion object {
        private const val KEY_DISCLOSURE = "vpn_disclosure_accepted"
        /**
         * The conversion rate handed to PassStoreScreen. At this rate, 100 THB is 2.8 USD.
         */
        private const val USD_PER_THB = 0.028

        /**
         * Both entry points delegate to replay, so each one re-runs the same ApplicationContent
         * call with the state and callbacks it is given.
         */
        @JvmStatic fun recomposeApplicationContent(a: MainActivity, s: AppUiState, vararg rest: Any?): Any? = a.replay(s, rest)
        @JvmStatic fun restartApplicationContent(a: MainActivity, s: AppUiState, vararg rest: Any?): Any? = a.replay(s, rest)
    }
}
